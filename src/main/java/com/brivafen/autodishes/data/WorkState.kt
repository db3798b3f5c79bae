/*
 * Represents a task as idle, loading, or ended with a success, error or info message.
 */
package com.brivafen.autodishes.data

sealed class WorkState {
    object Idle : WorkState()
    object Loading : WorkState()
    data class Success(val message: String) : WorkState()
    data class Error(val message: String) : WorkState()
    data class Info(val message: String) : WorkState()
}
