package com.brivafen.autodishes.ordergraphs.data

import com.brivafen.autodishes.data.SyncStatus
import com.brivafen.autodishes.ordergraphs.api.OrderDto
import com.brivafen.autodishes.utils.getCurrentUtcTime

/**
 * Represents an order.
 * @property orderId Order ID
 * @property userId ID of the user
 * @property mealType Type of meal (breakfast, lunch, etc.)
 * @property mealTime UTC timestamp of meal time
 * @property elderIds List of elder IDs
 * @property dishIds List of dish IDs
 * @property isDeleted Soft delete flag
 * @property syncStatus Synchronization status
 * @property createdAt Creation timestamp
 * @property updatedAt Last update timestamp
 */
data class Order(
    val orderId: String,
    val userId: Int = 0,
    val mealType: MealType,
    val mealTime: String = getCurrentUtcTime(),
    val elderIds: List<String> = listOf(),
    val dishIds: List<String> = listOf(),
    val isDeleted: Boolean = false,
    val syncStatus: SyncStatus = SyncStatus.TO_UPLOAD,
    val createdAt: String = getCurrentUtcTime(),
    val updatedAt: String = getCurrentUtcTime(),
) {
    /**
     * Secondary constructor for creating Order from OrderDto and userId.
     * @param userId ID of the user
     * @param orderDto OrderDto from API
     */
    constructor(userId: Int, orderDto: OrderDto) : this(
        orderId =  orderDto.orderId,
        userId =  userId,
        mealType = orderDto.mealType,
        mealTime =  orderDto.mealTime,
        elderIds = orderDto.elderIds,
        dishIds = orderDto.dishIds,
        isDeleted = orderDto.isDeleted,
        syncStatus =  SyncStatus.SYNCED,
        createdAt =  orderDto.createdAt,
        updatedAt =  orderDto.updatedAt,
    )
}
