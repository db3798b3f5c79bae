package com.brivafen.autodishes.ordergraphs.data

import com.brivafen.autodishes.data.SyncStatus
import com.brivafen.autodishes.ordergraphs.api.UpdateInfo
import kotlinx.coroutines.flow.Flow

/**
 * Data Access Object for Order entity.
 * Provides methods for CRUD operations and sync management for orders.
 */
interface OrderDao {
    // Retrieve all orders for a user as a Flow
    fun getAllOrdersFlow(userId: Int): Flow<List<Order>>

    // Get all orders of a user as UpdateInfo list
    suspend fun getAllOrdersInfo(userId: Int): List<UpdateInfo>

    // Get an order by its ID
    suspend fun getOrderById(orderId: String): Order?

    // Save an order
    suspend fun updateOrder(order: Order)

    // Soft delete an order by setting isDeleted and syncStatus
    suspend fun softDeleteOrder(orderId: String, syncedStatus: SyncStatus = SyncStatus.TO_DELETE)

    // Remove deleted orders of a user
    suspend fun cleanDeletedOrders(userId: Int, syncedStatus: SyncStatus = SyncStatus.SYNCED)

    // Get orders for a user that need to be synced
    suspend fun getNeedSyncOrders(userId: Int, syncedStatus: SyncStatus = SyncStatus.SYNCED): List<Order>
}
