package com.brivafen.autodishes.ordergraphs.api

import com.google.gson.annotations.SerializedName

// 这是一个纯 JSON 的请求体，无文件
data class AiChefRequest(
    @SerializedName("elder_count") val elderCount: Int,
    @SerializedName("meal_type") val mealType: String,
    @SerializedName("elder_info") val elderInfo: String,    // 长者信息
    @SerializedName("order_hist") val orderHist: String,
    @SerializedName("selected_dishes") val selectedDishes: String,
    @SerializedName("user_prompt") val userPrompt: String,
    @SerializedName("refresh_count") val refreshCount: Int,
)
