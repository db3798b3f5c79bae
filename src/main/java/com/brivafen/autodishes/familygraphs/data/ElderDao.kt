/*
 * Room queries for the elders table, serving local edits and server sync. getNeedSyncElders
 * gathers rows that are not SYNCED. softDeleteElder marks a row TO_DELETE, and cleanDeletedElders
 * removes deleted rows only once SYNCED.
 */
package com.brivafen.autodishes.familygraphs.data

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Upsert
import com.brivafen.autodishes.data.SyncStatus
import com.brivafen.autodishes.familygraphs.api.UpdateInfo
import kotlinx.coroutines.flow.Flow

@Dao
interface ElderDao {

    /**
     * Inserts or replaces by elderId, storing whatever syncStatus the caller set on the row.
     */
    @Upsert
    suspend fun updateElder(elder: Elder)

    @Transaction
    @Query("SELECT * FROM elders WHERE elderId = :elderId")
    suspend fun getElderById(elderId: String): Elder?

    @Query("SELECT * FROM elders WHERE userId = :userId ORDER BY name")
    fun getAllEldersFlow(userId:Int): Flow<List<Elder>>

    /**
     * Keeps the row so getNeedSyncElders still returns the deletion for upload.
     */
    @Query("UPDATE elders SET isDeleted = 1, syncStatus = :syncedStatus WHERE elderId = :elderId")
    suspend fun softDeleteElder(elderId: String, syncedStatus: SyncStatus = SyncStatus.TO_DELETE)

    /**
     * Removes the row at once, leaving nothing for sync to upload.
     */
    @Query("DELETE FROM elders WHERE elderId = :elderId")
    suspend fun deleteElderById(elderId: String)

    @Query("DELETE FROM elders")
    suspend fun deleteAllElders()

    @Transaction
    @Query("SELECT * FROM elders WHERE userId = :userId AND syncStatus != :syncedStatus")
    suspend fun getNeedSyncElders(userId: Int, syncedStatus: SyncStatus = SyncStatus.SYNCED): List<Elder>

    /**
     * A deletion still TO_DELETE is kept until its status becomes SYNCED.
     */
    @Query("DELETE FROM elders WHERE userId = :userId AND syncStatus == :syncedStatus AND isDeleted = 1")
    suspend fun cleanDeletedElders(userId: Int, syncedStatus: SyncStatus = SyncStatus.SYNCED)

    /**
     * Leaves out soft-deleted rows and maps only the id and updatedAt columns onto UpdateInfo.
     */
    @Query("SELECT elderId, updatedAt FROM elders WHERE userId = :userId AND isDeleted = 0")
    suspend fun getAllEldersInfo(userId: Int): List<UpdateInfo>
}
