/*
 * Carries an HTTP status code and a message for display.
 */
package com.brivafen.autodishes.api

data class ApiError(
    val statusCode: Int,
    val message: String,
)
