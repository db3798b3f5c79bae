/*
 * Wraps a list of dishes under the JSON key dish_list, empty by default.
 */
package com.brivafen.autodishes.dishgraphs.api

import com.google.gson.annotations.SerializedName

data class DishListDto(
    @SerializedName("dish_list")
    val dishList: List<DishDto> = emptyList()
)
