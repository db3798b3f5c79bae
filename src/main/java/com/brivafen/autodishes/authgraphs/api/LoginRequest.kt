/*
 * Carries the username and password that a login call sends.
 */
package com.brivafen.autodishes.authgraphs.api

data class LoginRequest(
    val username: String,
    val password: String
)
