/*
 * Gson fills this from a user object, mapping the snake_case keys onto camelCase properties.
 */
package com.brivafen.autodishes.authgraphs.api

import com.google.gson.annotations.SerializedName

/**
 * createdAt stays a raw string; nothing here parses it as a date.
 */
data class UserInfoResponse(
    val id : Int,
    val username: String,
    @SerializedName("phone_number") val phoneNumber: String,
    @SerializedName("created_at") val createdAt: String,
    @SerializedName("family_name") val familyName: String,
)
