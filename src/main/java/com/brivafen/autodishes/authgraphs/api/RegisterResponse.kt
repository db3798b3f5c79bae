/*
 * Registration reply; both fields are read from JSON keys matching their names.
 */
package com.brivafen.autodishes.authgraphs.api

data class RegisterResponse(
    val message: String,
    val username: String
)
