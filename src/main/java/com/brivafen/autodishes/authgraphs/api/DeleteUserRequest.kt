/*
 * Request body for account deletion; password has no SerializedName because Gson uses the field
 * name as the key.
 */
package com.brivafen.autodishes.authgraphs.api

import com.google.gson.annotations.SerializedName

data class DeleteUserRequest(
    val password: String,
    @SerializedName("phone_number") val phoneNumber: String,
    @SerializedName("validation_code") val validationCode: String
)
