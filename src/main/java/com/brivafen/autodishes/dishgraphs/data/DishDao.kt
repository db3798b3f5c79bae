/*
 * Declares Room queries over the dish table for the UI list, sync lookups and local edits. Local
 * edits mark a row TO_UPLOAD or TO_DELETE. getNeedSyncDishes returns every row not SYNCED, and
 * cleanDeletedDishes later removes rows that are both deleted and SYNCED. getAllDishesInfo returns
 * dishId and updatedAt for all of a user's rows, soft-deleted ones included.
 */
package com.brivafen.autodishes.dishgraphs.data

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Update
import com.brivafen.autodishes.data.SyncStatus
import com.brivafen.autodishes.dishgraphs.api.UpdateInfo
import kotlinx.coroutines.flow.Flow

@Dao
interface DishDao{
    //获取菜品信息
    @Query("SELECT * FROM dish WHERE dishId = :dishId")
    suspend fun getDishById(dishId: String): Dish?

    //更新单个菜品
    @Update
    suspend fun updateDish(dish: Dish)

    //获取所有的菜品信息
    @Query("SELECT * FROM dish WHERE userId = :userId AND isDeleted = 0 ORDER BY name")
    fun getAllDishesFlow(userId: Int): Flow<List<Dish>>
    //获取所有的菜品信息
    @Query("SELECT dishId, updatedAt FROM dish WHERE userId = :userId")
    suspend fun getAllDishesInfo(userId: Int): List<UpdateInfo>

    /**
     * With the default argument, rows in TO_UPLOAD, TO_DELETE or any other non-SYNCED state are
     * returned, deleted rows included.
     */
    @Query("SELECT * FROM dish WHERE userId = :userId AND syncStatus != :syncedStatus")
    suspend fun getNeedSyncDishes(userId: Int,
                                  syncedStatus: SyncStatus = SyncStatus.SYNCED
    ): List<Dish>

    /**
     * Keeps the row but hides it from getAllDishesFlow. It is physically removed only once its
     * status is SYNCED and cleanDeletedDishes runs. The query matches by dishId alone, without a
     * userId check.
     */
    @Query("UPDATE dish SET isDeleted = 1, syncStatus = :syncedStatus  WHERE dishId = :dishId")
    suspend fun softDeleteDish(dishId: String,
                               syncedStatus: SyncStatus = SyncStatus.TO_DELETE)

    //偏好 favoriteLevel更新
    @Query("UPDATE dish SET favoriteLevel = :level, syncStatus = :syncedStatus WHERE dishId = :dishId")
    suspend fun updateDishLike(dishId: String, level: Int,
                               syncedStatus: SyncStatus = SyncStatus.TO_UPLOAD)
    //清除已经同步到服务器的已删除菜品
    @Query("DELETE FROM dish WHERE userId = :userId AND syncStatus = :syncedStatus AND isDeleted != 0")
    suspend fun cleanDeletedDishes(userId: Int,
                                   syncedStatus: SyncStatus = SyncStatus.SYNCED)
}
