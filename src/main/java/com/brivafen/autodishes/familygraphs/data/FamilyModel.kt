/*
 * Defines a preset default elder and maps each Gender value to a Chinese display label.
 */
package com.brivafen.autodishes.familygraphs.data

/**
 * 预设成员
 */
val DEFAULT_ELDER = Elder(
    elderId = "DEFAULT_MEMBER",
    name = "神秘老人",
    gender = Gender.UNKNOWN,
    age = 0
)

/**
 * 性别显示文字
 */
fun Gender.getDisplayName(): String {
    return when (this) {
        Gender.MALE -> "男"
        Gender.FEMALE -> "女"
        Gender.UNKNOWN -> "未知"
    }
}
