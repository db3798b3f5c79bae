/*
 * Holds the fields of a password reset; Gson writes phone_number, new_password and validation_code
 * as snake_case keys.
 */
package com.brivafen.autodishes.authgraphs.api

import com.google.gson.annotations.SerializedName

/**
 * The username property keeps its own name as the JSON key.
 */
data class ResetPasswordRequest(
    val username: String,
    @SerializedName("phone_number") val phoneNumber: String,
    @SerializedName("new_password") val newPassword: String,
    @SerializedName("validation_code") val validationCode: String,
)
