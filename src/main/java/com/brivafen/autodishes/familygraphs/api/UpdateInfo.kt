/*
 * Pairs one elder id with its updated_at string, the per-record stamp that sync sends back and
 * forth.
 */
package com.brivafen.autodishes.familygraphs.api

import com.google.gson.annotations.SerializedName

data class UpdateInfo(
    @SerializedName("elder_id")
    val elderId: String,
    @SerializedName("updated_at")
    val updatedAt: String
)
