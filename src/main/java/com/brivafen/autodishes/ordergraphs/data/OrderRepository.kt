/*
 * Keeps each signed-in user's orders in a local store and reconciles them with the server. The
 * orders stream follows the current profile and switches to that user's DAO flow whenever the user
 * id changes. The init block starts a sync for every profile emission that has a non-zero id.
 * Adding and removing check the in-memory snapshot first and then write to the DAO, marking rows
 * for a later sync. A sync pushes pending rows, marks confirmed ones SYNCED, pulls server data,
 * writes it locally, and then purges soft-deleted rows.
 */
package com.brivafen.autodishes.ordergraphs.data

import android.util.Log
import com.brivafen.autodishes.api.ResultWrapper
import com.brivafen.autodishes.api.RetrofitClient
import com.brivafen.autodishes.api.TokenManager
import com.brivafen.autodishes.api.UserProfile
import com.brivafen.autodishes.api.safeApiCall
import com.brivafen.autodishes.data.SyncStatus
import com.brivafen.autodishes.ordergraphs.api.OrderDto
import com.brivafen.autodishes.ordergraphs.api.OrderListDto
import com.brivafen.autodishes.ordergraphs.api.UpdateInfo
import com.brivafen.autodishes.ordergraphs.api.UpdateInfoList
import com.brivafen.autodishes.utils.getCurrentUtcTime
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class OrderRepository(private val orderDao: OrderDao) {
    /**
     * A user id of 0 is treated throughout as no signed-in user, so filtering and syncing both
     * skip it.
     */
    val currentUserProfile: StateFlow<UserProfile> = TokenManager.userProfile
    private val ioScope = CoroutineScope(Dispatchers.IO)

    // 当前展示的数据表
    @OptIn(ExperimentalCoroutinesApi::class)
    val orders: StateFlow<List<Order>> = currentUserProfile
        .filter { it.userId != 0 } // 过滤掉初始值
        .distinctUntilChanged()
        .flatMapLatest { profile ->
            orderDao.getAllOrdersFlow(profile.userId)
        }
        .stateIn(
            scope = CoroutineScope(Dispatchers.IO),
            started = SharingStarted.Eagerly,
            initialValue = emptyList()
        )

    init {
        // 当用户ID非 0 的时候 同步订单信息
        ioScope.launch {
            // A StateFlow only emits a profile that differs by equality, so each change to a
            // non-zero id triggers one full sync. The check reads the current value rather than
            // the emitted item.
            currentUserProfile.collect {
                if (currentUserProfile.value.userId != 0) {
                    syncOrderWithServer()
                }
            }
        }
    }

    /**
     * Searches the cached snapshot, not the database. It returns null before the DAO's first
     * emission and for any order outside the current user's list.
     */
    fun getOrderById(id: String): Order? {
        return orders.value.firstOrNull { it.orderId == id }
    }

    /**
     * Returns false and writes nothing if the id is already cached. Otherwise the caller's id is
     * replaced with "order_" plus the current epoch milliseconds. The row is stamped with the
     * current user and times and marked TO_UPLOAD, so the next sync pushes it. updateOrder is used
     * here as the insert.
     */
    suspend fun addOrder(order: Order): Boolean {
        Log.d("OrderRepo", "addOrder called: ${order.orderId}")
        val optScheduleOrder = getOrderById(order.orderId)
        if (optScheduleOrder == null) {
            Log.d("OrderRepo", "addOrder: No existing. ${order.orderId}")
            val keyUserId = currentUserProfile.value.userId
            orderDao.updateOrder(
                order.copy(
                    orderId = "order_${System.currentTimeMillis()}",
                    userId = keyUserId,
                    createdAt = getCurrentUtcTime(),
                    syncStatus = SyncStatus.TO_UPLOAD,
                    updatedAt = getCurrentUtcTime()
                )
            )
        }
        return optScheduleOrder == null
    }

    /**
     * The delete is soft: the row stays until cleanDeletedOrders runs at the end of a sync.
     * Returns false when the id is not in the cached list.
     */
    suspend fun removeOrder(orderId: String): Boolean {
        val optScheduleOrder = getOrderById(orderId)
        if (optScheduleOrder != null) {
            orderDao.softDeleteOrder(orderId)
        }
        return optScheduleOrder != null
    }


    /**
     * 与服务器同步用餐信息数据
     */
    suspend fun syncOrderWithServer(): Boolean {
        // 验证用户ID是否有效
        val keyUserId = currentUserProfile.value.userId
        if (keyUserId == 0) {
            return false
        }
        var isSuccess = true
        Log.d("OrderRepo", "准备同步用餐信息数据到服务器, for user: ${keyUserId}")
        val orders = orderDao.getNeedSyncOrders(keyUserId)
        if (orders.isEmpty()) {
            Log.d("OrderRepo", "没有需要同步的本地用餐信息数据, for user: ${keyUserId}")
        } else {
            Log.d("OrderRepo", "开始同步用餐信息数据到服务器, 共 ${orders.size} 条")
            // 上传同步数据给服务器 返回已成功的id列表
            val pushList = pushOrdersToServer(orders)
            // The result reflects only the push step. Nothing to push, or an empty reply, still
            // counts as success, and a failed pull does not change the result.
            isSuccess = pushList != null
            if (pushList?.isNotEmpty() == true) {
                for (item in pushList) {
                    val optOrder = orderDao.getOrderById(item.orderId)
                    if (optOrder == null) {
                        Log.d("OrderRepo", "无法找到用餐信息：${item.orderId}")
                    } else {
                        // Stores the server-returned updatedAt, so the timestamps sent in the pull
                        // step match what the server recorded.
                        val myOrder = optOrder.copy(
                            syncStatus = SyncStatus.SYNCED,
                            updatedAt = item.updatedAt
                        )
                        orderDao.updateOrder(myOrder)
                        Log.d("OrderRepo", "用餐信息更新成功->: ${optOrder.userId} >>> ${optOrder.orderId} >>> ${myOrder.updatedAt}。")
                    }
                }
            }
            Log.d("OrderRepo", "完成同步用餐信息数据到服务器, for user: ${keyUserId}")
        }

        Log.d("OrderRepo", "准备拉取用餐信息数据到本地, for user: ${keyUserId}")
        // Sends an id and updatedAt pair for every local order of this user, whatever its sync
        // status.
        val pullList = orderDao.getAllOrdersInfo(keyUserId)
        Log.d("OrderRepo", "向服务器发送 ${pullList.size} 条请求数据。")
        pullList.forEach {
            Log.d("OrderRepo", "  - 发送成员数据: ${it.orderId} >>> ${it.updatedAt}")
        }
        // 获取服务器数据，在本地更新
        val pullResult = pullOrdersFromServer(pullList)
        Log.d("OrderRepo", "服务器返回 ${pullResult?.size ?: 0} 条用餐数据。")
        // A null result from a failed pull is handled like an empty one, and no rows are written.
        if (pullResult?.isNotEmpty() == true) {
            for (order in pullResult) {
                orderDao.updateOrder(order)
                Log.d("OrderRepo", "用餐信息更新成功<-: ${order.userId} >>> ${order.orderId} >>> ${order.updatedAt}。")
            }
        }
        Log.d("OrderRepo", "完成拉取用餐信息数据到本地, for user: ${keyUserId}")

        // Runs whether or not the push or the pull succeeded.
        orderDao.cleanDeletedOrders(keyUserId)
        Log.d("OrderRepo", "用餐信息 本地数据清理完成。")
        return isSuccess
    }

    private suspend fun pushOrdersToServer(localOrders: List<Order>): List<UpdateInfo>? {
        val push = OrderListDto(orderList = localOrders.map { OrderDto(it) })
        // 网络请求
        return when (val result = safeApiCall {
            RetrofitClient.orderApiService.pushOrdersToServer(push)
        }) {
            is ResultWrapper.Success -> {
                result.data.infoList
            }
            is ResultWrapper.Error -> {
                Log.e("OrderRepo", "用餐信息 批量上传失败。 错误码: ${result.apiError.statusCode}, 错误信息: ${result.apiError.message}")
                null
            }
        }
    }

    private suspend fun pullOrdersFromServer(localOrders: List<UpdateInfo>): List<Order>? {
        // Pulled orders are stamped with the user id current at this call, not with any id carried
        // in the DTOs.
        val keyUserId = currentUserProfile.value.userId

        val pull = UpdateInfoList(infoList = localOrders)
        return when (val result = safeApiCall {
            RetrofitClient.orderApiService.pullOrdersFromServer(pull)
        }) {
            is ResultWrapper.Success -> {
                result.data.orderList.map{ Order(keyUserId, it) }
            }
            is ResultWrapper.Error -> {
                Log.e("OrderRepo", "用餐信息 批量下载失败。 错误码: ${result.apiError.statusCode}, 错误信息: ${result.apiError.message}")
                null
            }
        }
    }
}
