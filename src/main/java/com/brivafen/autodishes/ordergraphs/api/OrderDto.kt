/*
 * Wire form of one order, with snake_case JSON keys for Gson. The secondary constructor builds it
 * from a local Order by copying each field one to one.
 */
package com.brivafen.autodishes.ordergraphs.api

import com.google.gson.annotations.SerializedName
import com.brivafen.autodishes.ordergraphs.data.MealType
import com.brivafen.autodishes.ordergraphs.data.Order
import com.brivafen.autodishes.utils.getCurrentUtcTime

data class OrderDto(
    @SerializedName("order_id") val orderId: String,
    @SerializedName("meal_type") val mealType: MealType,
    @SerializedName("meal_time") val mealTime: String = getCurrentUtcTime(),
    @SerializedName("elder_ids") val elderIds: List<String> = listOf(),
    @SerializedName("dish_ids") val dishIds: List<String> = listOf(),
    @SerializedName("is_deleted") val isDeleted: Boolean = false,
    @SerializedName("updated_at") val updatedAt: String,
    @SerializedName("created_at") val createdAt: String,
) {
    /**
     * The deletion flag is copied too, so soft-deleted orders are still sent.
     */
    constructor(order: Order) : this(
        orderId = order.orderId,
        mealType = order.mealType,
        mealTime = order.mealTime,
        elderIds = order.elderIds,
        dishIds = order.dishIds,
        isDeleted = order.isDeleted,
        updatedAt = order.updatedAt,
        createdAt = order.createdAt
    )
}
