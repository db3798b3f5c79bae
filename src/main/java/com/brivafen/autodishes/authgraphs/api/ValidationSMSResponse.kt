/*
 * Has no SerializedName annotations, so Gson matches success, message and code by property name.
 */
package com.brivafen.autodishes.authgraphs.api

data class ValidationSMSResponse(
    val success : Boolean,
    val message: String,
    val code : Int,
)
