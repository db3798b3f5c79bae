/*
 * Holds either a successful payload or an ApiError from a call.
 */
package com.brivafen.autodishes.api

sealed class ResultWrapper<out T> {
    data class Success<out T>(val data: T) : ResultWrapper<T>()
    data class Error(val apiError: ApiError) : ResultWrapper<Nothing>()
}
