/*
 * Pairs a dish id with its updated_at timestamp string under snake_case JSON keys.
 */
package com.brivafen.autodishes.dishgraphs.api

import com.google.gson.annotations.SerializedName

data class UpdateInfo(
    @SerializedName("dish_id")
    val dishId: String,
    @SerializedName("updated_at")
    val updatedAt: String
)
