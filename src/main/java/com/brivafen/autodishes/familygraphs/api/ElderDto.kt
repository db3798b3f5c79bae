/*
 * Gson wire form of one elder record, with the snake_case keys mapped through SerializedName. The
 * secondary constructor builds it from a local Elder, so the record can go into an ElderListDto
 * for a push.
 */
package com.brivafen.autodishes.familygraphs.api

import com.google.gson.annotations.SerializedName
import com.brivafen.autodishes.familygraphs.data.Elder
import com.brivafen.autodishes.familygraphs.data.Gender

data class ElderDto(
    @SerializedName("elder_id")
    val elderId: String,
    val name: String,
    val gender: Gender,
    var age: Int,
    val allergens: List<String> = emptyList(),
    val diseases: List<String> = emptyList(),
    @SerializedName("dietary_restriction")
    val dietaryRestrictions: List<String> = emptyList(),
    @SerializedName("taste_preferences")
    val tastePreferences: List<String> = emptyList(),
    @SerializedName("is_deleted")
    val isDeleted: Boolean = false,
    @SerializedName("updated_at")
    val updatedAt: String,
    @SerializedName("created_at")
    val createdAt: String
) {
    /**
     * Every argument is passed explicitly here, so the empty-list and false defaults only apply
     * when a DTO is built directly in Kotlin with those arguments left out.
     */
    constructor(elder: Elder) : this(
        elderId = elder.elderId,
        name = elder.name,
        gender = elder.gender,
        age = elder.age,
        allergens = elder.allergens,
        diseases = elder.diseases,
        dietaryRestrictions = elder.dietaryRestrictions,
        tastePreferences = elder.tastePreferences,
        isDeleted = elder.isDeleted,
        updatedAt = elder.updatedAt,
        createdAt = elder.createdAt
    )
}
