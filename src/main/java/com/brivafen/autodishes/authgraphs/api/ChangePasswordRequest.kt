/*
 * Request body for a password change; SerializedName maps each camelCase field to its snake_case
 * key.
 */
package com.brivafen.autodishes.authgraphs.api

import com.google.gson.annotations.SerializedName

data class ChangePasswordRequest(
    @SerializedName("old_password") val oldPassword: String,
    @SerializedName("phone_number") val phoneNumber: String,
    @SerializedName("new_password") val newPassword: String,
    @SerializedName("validation_code") val validationCode: String
)
