/*
 * Carries a password and validation code alongside the old and new phone numbers, which are sent
 * as snake_case keys.
 */
package com.brivafen.autodishes.authgraphs.api

import com.google.gson.annotations.SerializedName

/**
 * Only the password property is sent under its own name.
 */
data class UpdatePhoneNumberRequest(
    val password: String,
    @SerializedName("old_phone_number") val oldPhoneNumber: String,
    @SerializedName("new_phone_number") val newPhoneNumber: String,
    @SerializedName("validation_code") val validationCode: String,
)
