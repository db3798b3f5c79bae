/*
 * Pairs a phone number, sent as phone_number, with a scene string under its own name.
 */
package com.brivafen.autodishes.authgraphs.api

import com.google.gson.annotations.SerializedName

data class ValidationSMSRequest(
    @SerializedName("phone_number") val phoneNumber: String,
    val scene: String,
)
