/*
 * Login result holding an access token, a refresh token and their type, read from snake_case keys.
 */
package com.brivafen.autodishes.authgraphs.api

import com.google.gson.annotations.SerializedName

data class LoginResponse(
    @SerializedName("access_token") val accessToken: String,
    @SerializedName("refresh_token") val refreshToken: String,
    @SerializedName("token_type") val tokenType: String
)
