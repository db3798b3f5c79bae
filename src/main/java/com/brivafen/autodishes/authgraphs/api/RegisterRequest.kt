/*
 * Registration body; username and password keep their field names, while three fields map to
 * snake_case keys via SerializedName.
 */
package com.brivafen.autodishes.authgraphs.api

import com.google.gson.annotations.SerializedName

data class RegisterRequest(
    val username: String,
    val password: String,
    @SerializedName("phone_number") val phoneNumber: String,
    @SerializedName("validation_code") val validationCode: String,
    @SerializedName("family_name") val familyName: String
)
