/*
 * Formats timestamps as "yyyy-MM-dd HH:mm:ss" text, giving UTC for now or for N hours ago, and
 * converts such UTC text into device-local text.
 */
package com.brivafen.autodishes.utils

import android.util.Log
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

// 获取当前时间的UTC时间
fun getCurrentUtcTime(): String {
    val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
    sdf.timeZone = TimeZone.getTimeZone("UTC")
    return sdf.format(Date())
}

// 安全的UTC → 本地时间转换
fun utcToLocalTime(rawUtcStr: String): String {
    if (rawUtcStr.isBlank()) return ""

    // The ISO-style T separator becomes the space the pattern expects. Because parse(String)
    // ignores trailing text, fractional seconds or a zone suffix are dropped.
    val formattedStr = rawUtcStr.replace("T", " ")

    // 1. 第一步：解析为UTC
    val utcSdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
    // 告诉解析器：输入的这串时间是 UTC
    utcSdf.timeZone = TimeZone.getTimeZone("UTC")

    val utcDate: Date? = try {
        utcSdf.parse(formattedStr)
    } catch (_: Exception) {
        null
    }
    Log.d("TimeTest", "【解析后的时间(UTC)】: $utcDate")

    // 2. 第二步：输出到本地时区
    val localSdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
    localSdf.timeZone = TimeZone.getDefault()
    // Any parse failure ends in an empty string, and a valid input is shifted into the device
    // zone, e.g. 12:00:00 UTC on a UTC+8 device becomes 20:00:00.
    if (utcDate == null) return ""
    Log.d("TimeTest", "【转换后的本地时间】: ${localSdf.format(utcDate)}")

    return try {
        // 统一用UTC格式解析输入时间
        val date = utcSdf.parse(formattedStr)
        if (date != null) localSdf.format(date) else ""
    } catch (_: Exception) {
        ""
    }
}

// 安全的时间差：获取 N 小时前的 UTC 时间字符串
fun getUtcTimeHoursAgo(hours: Int): String {
    val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
    sdf.timeZone = TimeZone.getTimeZone("UTC")

    // An Int number of hours times a Long constant is computed as a Long, so 2 hours subtracts
    // 7,200,000 ms without Int overflow.
    val date = Date()
    // 直接用时间戳减法
    date.time = date.time - hours * 3_600_000L

    return sdf.format(date)
}
