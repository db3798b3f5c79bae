/*
 * Wraps a single new family name, which Gson writes under the family_name key.
 */
package com.brivafen.autodishes.authgraphs.api

import com.google.gson.annotations.SerializedName

data class UpdateFamilyNameRequest(
    @SerializedName("family_name") val familyName: String,
)
