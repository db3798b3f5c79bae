package com.brivafen.autodishes.api

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

object AuthEventBus {

    private var lastLogoutTime = 0L
    private const val DEBOUNCE_INTERVAL = 3000L

    /**
     * With no replay, late collectors miss earlier logouts. The one-slot buffer means emit only
     * suspends while a previous logout is still undelivered.
     */
    private val _forceLogoutFlow = MutableSharedFlow<Unit>(
        replay = 0,
        extraBufferCapacity = 1
    )

    val forceLogoutFlow: SharedFlow<Unit> = _forceLogoutFlow.asSharedFlow()

    suspend fun postForceLogout() {
        val currentTime = System.currentTimeMillis()
        // 如果距离上次触发超过了间隔，才发射事件
        if (currentTime - lastLogoutTime > DEBOUNCE_INTERVAL) {
            lastLogoutTime = currentTime
            _forceLogoutFlow.emit(Unit)
        }
    }
}
