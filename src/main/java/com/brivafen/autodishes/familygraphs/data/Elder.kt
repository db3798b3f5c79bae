/*
 * Room entity for one elder profile, tied to a user id, holding dietary string lists, a
 * soft-delete flag and a sync status. Rows built locally default to TO_UPLOAD with both timestamps
 * from getCurrentUtcTime. The secondary constructor builds rows from server data instead.
 */
package com.brivafen.autodishes.familygraphs.data

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.brivafen.autodishes.data.SyncStatus
import com.brivafen.autodishes.familygraphs.api.ElderDto
import com.brivafen.autodishes.utils.getCurrentUtcTime

@Entity(tableName = "elders")
data class Elder(
    @PrimaryKey val elderId: String,
    val userId: Int = 0,
    val name: String,
    val gender: Gender,
    val age: Int,
    val allergens: List<String> = emptyList(),
    val diseases: List<String> = emptyList(),
    val dietaryRestrictions: List<String> = emptyList(),
    val tastePreferences: List<String> = emptyList(),
    val isDeleted: Boolean = false,
    val syncStatus: SyncStatus = SyncStatus.TO_UPLOAD,
    val createdAt: String = getCurrentUtcTime(),
    val updatedAt: String = getCurrentUtcTime(),
){
    /**
     * Takes every field from the DTO except userId, and marks the row SYNCED with the server's
     * timestamps.
     */
    constructor(userId: Int, elderDto: ElderDto): this(
        elderId = elderDto.elderId,
        userId = userId,
        name = elderDto.name,
        gender = elderDto.gender,
        age = elderDto.age,
        allergens = elderDto.allergens,
        diseases = elderDto.diseases,
        dietaryRestrictions = elderDto.dietaryRestrictions,
        tastePreferences = elderDto.tastePreferences,
        isDeleted = elderDto.isDeleted,
        syncStatus = SyncStatus.SYNCED,
        createdAt = elderDto.createdAt,
        updatedAt = elderDto.updatedAt
    )
}
