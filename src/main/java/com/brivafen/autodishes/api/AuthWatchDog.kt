/*
 * Every 60 seconds, sends a userAlive request when a refresh token exists and no user activity
 * cleared the flag since the last tick. Touching the object starts the timer; resetTimer marks
 * activity.
 */
package com.brivafen.autodishes.api

import android.util.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

object AuthWatchDog {
    private const val INTERVAL_MS = 60_000L

    private val scope = CoroutineScope(Dispatchers.Default + SupervisorJob())
    private var job: Job? = null
    private var watchdogFlag = true

    /**
     * The timer starts as soon as the object is first referenced.
     */
    init {
        startTimer()
    }

    /**
     * 初始化定时器
     */
    fun startTimer() {
        // Cancelling first keeps a second call from running two loops.
        job?.cancel()
        job = scope.launch {
            Log.d("AuthWD", "Watch dog timer started.")
            while (isActive) {
                delay(INTERVAL_MS)
                Log.d("AuthWD", "Watch dog timer fired.")
                if (TokenManager.hasRefreshToken) {
                    // flag为真则表明用户在最近60秒内没有主动操作，如果决议主动请求jwt更新
                    checkFlag()
                }
            }
        }
    }

    /**
     * 检查标志位，决议调用 api userAlive()
     */
    private suspend fun checkFlag() {
        // Example: resetTimer at 30 s makes the 60 s tick skip the call. With no reset before 120
        // s, that tick calls userAlive.
        if (watchdogFlag) {
            Log.d("AuthWD", "Watch dog activated, start API call.")
            safeApiCall { RetrofitClient.authApiService.userAlive() }
        }
        // Re-armed after every check, so only a reset within the next interval suppresses the next
        // call.
        watchdogFlag = true
    }

    /**
     * 清除看门狗标志位
     */
    fun resetTimer() {
        Log.d("AuthWD", "Watch dog flag cleared.")
        watchdogFlag = false
    }
}
