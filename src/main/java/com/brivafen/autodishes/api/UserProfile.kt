/*
 * User profile record; every field defaults to empty or zero.
 */
package com.brivafen.autodishes.api

data class UserProfile(
    val userId: Int = 0,
    val username: String = "",
    val familyName: String = "",
    val phoneNumber: String = "",
    val registryTime: String = ""
)
