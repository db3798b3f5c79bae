/*
 * An order id with its update time. Pull sends these and push returns them.
 */
package com.brivafen.autodishes.ordergraphs.api

import com.google.gson.annotations.SerializedName

data class UpdateInfo(
    @SerializedName("order_id") val orderId: String,
    @SerializedName("updated_at") val updatedAt: String,
)
