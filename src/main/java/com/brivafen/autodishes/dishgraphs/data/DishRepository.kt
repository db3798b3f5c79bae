/*
 * Keeps one user's dishes in a local Room-backed cache and syncs them with a remote service. The
 * repository exposes the DAO's dish list for the signed-in user as a StateFlow, and the lookups
 * and local edits read from that list. Each local edit marks the row TO_UPLOAD. A sync pushes the
 * pending rows first, then pulls server versions by sending each local dish's id and updatedAt,
 * and finally cleans deleted rows. A sync runs whenever the profile flow emits a nonzero userId.
 */
package com.brivafen.autodishes.dishgraphs.data

import android.util.Log
import com.brivafen.autodishes.api.ResultWrapper
import com.brivafen.autodishes.api.RetrofitClient
import com.brivafen.autodishes.api.TokenManager
import com.brivafen.autodishes.api.UserProfile
import com.brivafen.autodishes.api.safeApiCall
import com.brivafen.autodishes.data.SyncStatus
import com.brivafen.autodishes.dishgraphs.api.DishDto
import com.brivafen.autodishes.dishgraphs.api.DishListDto
import com.brivafen.autodishes.dishgraphs.api.UpdateInfo
import com.brivafen.autodishes.dishgraphs.api.UpdateInfoList
import com.brivafen.autodishes.utils.getCurrentUtcTime
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.transformLatest

/**
 * The dishes flow ignores userId 0 and repeated profiles, and transformLatest cancels the previous
 * user's DAO collection when a different user arrives; it starts eagerly with an empty list.
 */
class DishRepository(
    private val dishDao: DishDao,
) {
    // 使用一个独立的作用域，用于初始化数据加载
    private val ioScope = CoroutineScope(Dispatchers.IO)

    // 全局 userProfile 引用（方便滤空、读值）
    val currentUserProfile: StateFlow<UserProfile> = TokenManager.userProfile

    // 过滤掉 userId = 0 的 profile，然后再 transformLatest 查询 Dao Flow
    // 过滤掉初始或登出状态（userId==0），并在有效时切到 Dao Flow
    @OptIn(ExperimentalCoroutinesApi::class)
    val dishes: StateFlow<List<Dish>> = currentUserProfile
        .filter { it.userId != 0 }
        .distinctUntilChanged().transformLatest { profile ->
            emitAll(dishDao.getAllDishesFlow(profile.userId))
        }.stateIn(CoroutineScope(Dispatchers.IO), SharingStarted.Eagerly, emptyList())

    init {
        // 启动后台同步任务
        ioScope.launch {
            // 当用户登录状态变化时，触发数据加载
            currentUserProfile.collect {
                // This reads the current value rather than the collected item, so it acts on
                // whatever profile is current when the collector runs.
                if(currentUserProfile.value.userId != 0) {
                    // 这是一个很好的地方调用 sync，因为它能确保在登录状态就绪后执行
                    syncDishWithServer()
                }
            }
        }
    }

    /**
     * 添加一个新菜品到本地数据库。
     * @param dish 要添加的 Dish 对象。
     */
    suspend fun addDish(dish: Dish, dishId: String = "dish_${System.currentTimeMillis()}_0"): Boolean {
        Log.d("DishRepo", "addDish called: ${dish.dishId}")
        // The existence check reads the in-memory dishes list, so it compares against what the DAO
        // flow has emitted so far, not a direct database query.
        val existed = getDishById(dish.dishId)
        if( existed == null) {
            Log.d("DishRepo", "addDish: No existing. ${dish.dishId}")
            // The stored copy takes the dishId parameter, not dish.dishId, and is stamped with the
            // current user and both timestamps set to now, so the next sync uploads it.
            val newDish = dish.copy(
                dishId = dishId,
                userId = currentUserProfile.value.userId,
                syncStatus = SyncStatus.TO_UPLOAD,
                createdAt = getCurrentUtcTime(),
                updatedAt = getCurrentUtcTime()
            )
            dishDao.updateDish(newDish)
        }
        // exists: return false. Otherwise true means add ok.
        return (existed == null)
    }

    /**
     * 从本地数据库中移除一个菜品。
     * @param dishId 要移除的菜品的 ID。
     */
    suspend fun removeDishById(dishId: String): Boolean {
        val existed = getDishById(dishId)
        // 只在存在时操作，存在时软删除
        if (existed != null) {
            // The row is only soft-deleted here; the sync removes it later through
            // cleanDeletedDishes.
            dishDao.softDeleteDish(dishId)
        }
        return (existed != null)
    }

    /**
     * 编辑菜品信息。由于 Room+StateFlow 组合，此操作会自动触发 UI 更新。
     * @param updatedDish 包含了更新信息的 Dish 对象。
     */
    suspend fun updateDish(updatedDish: Dish) {
        // Any edit is marked TO_UPLOAD whatever status the caller passed, so the next sync pushes
        // it.
        dishDao.updateDish(updatedDish.copy(syncStatus = SyncStatus.TO_UPLOAD))
    }

    /**
     * 获取一个指定的菜品信息
     * @param id 要获取的菜品的 ID。
     */
    fun getDishById(id: String): Dish? {
        // Returns null until the DAO flow has emitted for a signed-in user, because the list
        // starts empty.
        return dishes.value.firstOrNull { it.dishId == id }
    }
    fun getDishByName(name: String): Dish? {
        // If several dishes share a name, the first one in the flow's order is returned.
        return dishes.value.firstOrNull { it.name == name }
    }

    /**
     *  喜欢一个菜品（点赞或点踩）。
     * @param dishId 要喜欢的菜品的 ID。
     * @param delta 喜欢的增量。正数表示点赞，负数表示点踩。
     */
    suspend fun like(dishId: String, delta: Int = +1) {
        val dish = getDishById(dishId)
        if (dish != null) {
            // Clamps to the range -10 to 10, for example level 9 with delta +3 gives 12, which
            // becomes 10.
            val newLevel = (dish.favoriteLevel + delta).coerceAtMost(10).coerceAtLeast(-10)
            dishDao.updateDishLike(dishId, newLevel)
        }
    }
    suspend fun syncDishWithServer(): Boolean{
        // 通常，在触发同步前，UI层已经确保用户是登录状态。但作为安全措施，我们再次检查。
        // 如果您的逻辑允许在未登录时拉取公共数据，则可以移除此检查。
        val userId = currentUserProfile.value.userId
        if (userId == 0) {
            // A userId of 0 means no signed-in user, so nothing is pushed, pulled or cleaned.
            return false
        }
        Log.d("DishRepo", "准备同步餐品信息数据到服务器, for user: $userId")
        val localDishes = dishDao.getNeedSyncDishes(userId)
        var allSuccess = true
        if (localDishes.isEmpty()) {
            Log.d("DishRepo", "没有需要同步的本地餐品信息数据, for user: $userId")
        } else {
            Log.d("DishRepo", "开始同步餐品信息数据到服务器, 共 ${localDishes.size} 条")
            // 1. 推送 待上传 菜品 到服务器
            val updateInfoList = pushDishesToServer(localDishes)
            // Only a failed push makes the result false; a successful push with an empty info list
            // still counts as success.
            allSuccess = updateInfoList != null
            if (!updateInfoList.isNullOrEmpty()) {
                // 2. 更新本地菜品的同步状态和时间戳
                updateInfoList.forEach { updateInfo ->
                    val localDish = dishDao.getDishById(updateInfo.dishId)
                    if (localDish == null) {
                        Log.d("DishRepo", "无法找到餐品信息：${updateInfo.dishId}")
                        return@forEach
                    }
                    // A dish edited while the push was in flight stays TO_UPLOAD for the next sync.
                    val isPushed = localDish == localDishes.firstOrNull { it.dishId == updateInfo.dishId }
                    val newDish = localDish.copy(
                        syncStatus = if (isPushed) SyncStatus.SYNCED else localDish.syncStatus,
                        updatedAt = updateInfo.updatedAt
                    )
                    dishDao.updateDish(newDish)
                    Log.d("DishRepo", "餐品信息更新成功->: ${localDish.name} >>> ${localDish.dishId} >>> ${newDish.updatedAt}。")
                }
            }

            Log.d("DishRepo", "完成同步餐品信息数据到服务器, for user: $userId")
        }
        // 3. 从服务器 下载 菜品 到本地
        Log.d("DishRepo", "准备拉取餐品信息数据到本地, for user: $userId")
        // The pull sends every local dish's id and updatedAt, so the server can decide which
        // dishes to return.
        val pullList = dishDao.getAllDishesInfo(userId)
        Log.d("DishRepo", "向服务器发送 ${pullList.size} 条请求数据。")
        pullList.forEach { info ->
            Log.d("DishRepo", "  - 发送成员数据: ${info.dishId} >>> ${info.updatedAt}")
        }
        // A failed pull returns null, skips saving, and does not change the returned result.
        val serverDishes = pullDishesFromServer(pullList)
        Log.d("DishRepo", "服务器返回 ${serverDishes?.size ?: 0} 条餐品数据。")
        // 4. 将服务器菜品保存到本地
        if (!serverDishes.isNullOrEmpty()) {
            // Server dishes overwrite local rows as they are, including their sync status. Push
            // runs before this step so that pending local edits reach the server before they are
            // replaced.
            serverDishes.forEach { dish ->
                dishDao.updateDish(dish)
                Log.d("DishRepo", "餐品信息更新成功<-: ${dish.name} >>> ${dish.dishId} >>> ${dish.updatedAt}。")
            }
        }
        Log.d("DishRepo", "完成拉取餐品信息数据到本地, for user: $userId")

        // 5. 清理标记为删除的餐品信息
        dishDao.cleanDeletedDishes(userId)
        Log.d("DishRepo", "餐品信息 本地数据清理完成。")
        return allSuccess
    }

    /**
     * 推送本地菜品信息到服务器
     */
    private suspend fun pushDishesToServer(
        localDishes: List<Dish>
    ): List<UpdateInfo>? {
        val dishListDto = DishListDto(localDishes.map { DishDto(it) })
        // An error is logged and turned into null, which the caller treats as a failed push.
        return when (val result = safeApiCall { RetrofitClient.dishApiService.pushDishesToServer(dishListDto) }) {
            is ResultWrapper.Success -> {
                result.data.infoList
            }
            is ResultWrapper.Error -> {
                // 记录
                Log.e("DishRepo", "餐品信息 批量上传失败。 错误码: ${result.apiError.statusCode}, 错误信息: ${result.apiError.message}")
                null
            }
        }
    }

    private suspend fun pullDishesFromServer(
        pullList: List<UpdateInfo>
    ): List<Dish>? {
        // The user is read again at pull time, and each returned DTO is converted into a Dish
        // owned by that userId.
        val userId = currentUserProfile.value.userId
        val updateInfoList = UpdateInfoList(pullList)

        return when (val result = safeApiCall { RetrofitClient.dishApiService.pullDishesFromServer(updateInfoList) }) {
            is ResultWrapper.Success -> {
                result.data.dishList.map { Dish(userId, dishDto = it) }
            }

            is ResultWrapper.Error -> {
                // 记录
                Log.e(
                    "DishRepo",
                    "餐品信息 批量下载失败。 错误码: ${result.apiError.statusCode}, 错误信息: ${result.apiError.message}"
                )
                null
            }
        }
    }
}
