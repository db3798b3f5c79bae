/*
 * Turns possibly repeated forced-logout requests into at most one event every three seconds, sent
 * to all current collectors.
 */
package com.brivafen.autodishes.api

import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

object AuthEventBus {

    private val lastLogoutTime = AtomicLong(0L)
    /**
     * Milliseconds; a second request must come strictly more than this after the last emitted one.
     */
    private const val DEBOUNCE_INTERVAL = 3000L

    /**
     * No replay, so late collectors miss past events. The one extra slot lets emit return at once
     * when no collector is waiting.
     */
    private val _forceLogoutFlow = MutableSharedFlow<Unit>(
        replay = 0,
        extraBufferCapacity = 1
    )

    val forceLogoutFlow: SharedFlow<Unit> = _forceLogoutFlow.asSharedFlow()

    suspend fun postForceLogout() {
        val currentTime = System.currentTimeMillis()
        // 如果距离上次触发超过了间隔，才发射事件
        // compareAndSet lets one thread of several at the same moment through.
        val last = lastLogoutTime.get()
        // Example: emitted at 1000, a call at 3500 gives 2500 and is dropped, one at 4001 gives
        // 3001 and emits. The initial 0 lets the first call through.
        if (currentTime - last > DEBOUNCE_INTERVAL && lastLogoutTime.compareAndSet(last, currentTime)) {
            _forceLogoutFlow.emit(Unit)
        }
    }
}
