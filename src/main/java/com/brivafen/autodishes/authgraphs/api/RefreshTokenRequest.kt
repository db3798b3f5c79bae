/*
 * Wraps a refresh token, which Gson serializes under the key refresh_token.
 */
package com.brivafen.autodishes.authgraphs.api

import com.google.gson.annotations.SerializedName

data class RefreshTokenRequest(
    @SerializedName("refresh_token") val refreshToken: String
)
