/*
 * Runs a suspending API call and returns Success with its value or Error with an ApiError, so
 * callers branch on a result instead of catching exceptions. Coroutine cancellation alone is
 * rethrown.
 */
package com.brivafen.autodishes.api

import com.google.gson.Gson
import com.google.gson.JsonObject
import java.io.IOException
import kotlin.coroutines.cancellation.CancellationException
import retrofit2.HttpException

/**
 * 包装 network call，将异常转化为 ResultWrapper.Error
 *
 */
 suspend fun <T> safeApiCall(apiCall: suspend () -> T): ResultWrapper<T> {
    return try {
        ResultWrapper.Success(apiCall())
    } catch (e: HttpException) {
        // try catch 来转化带 detail 字段的错误
        var errorMessage = e.message()
        try {
            val errorBody = e.response()?.errorBody()?.string()
            if (errorBody != null) {
                val jsonObject = Gson().fromJson(errorBody, JsonObject::class.java)
                // For a body like {"detail":"x"} the message becomes "x".
                val detailText = jsonObject.get("detail")?.asString
                if (detailText != null) {
                    errorMessage = detailText
                }
            }
        } catch (ex: Exception) {
            // 解析失败，用原生错误提示
        }

        // 定制HTTP 错误
        ResultWrapper.Error(
            apiError = ApiError(
                statusCode = e.code(),
                message = errorMessage
            )
        )
    } catch (e: IOException) {
        // -1 marks failures that never got an HTTP status.
        ResultWrapper.Error(
            apiError = ApiError(
                statusCode = -1,
                message = "网络连接失败，请检查网络设置"
            )
        )
    } catch (e: CancellationException) {
        // Cancellation is no failure of the call: it goes on to the caller's coroutine.
        throw e
    } catch (e: Exception) {
        ResultWrapper.Error(
            apiError = ApiError(
                statusCode = -1,
                message = "发生未知错误: ${e.message}"
            )
        )
    }
}
