/*
 * Gson wire form of a dish, with multi-word fields mapped to snake_case JSON keys by
 * SerializedName. The secondary constructor builds it from a Dish, so request bodies can be made
 * directly from dish objects.
 */
package com.brivafen.autodishes.dishgraphs.api

import com.google.gson.annotations.SerializedName
import com.brivafen.autodishes.dishgraphs.data.CuisineType
import com.brivafen.autodishes.dishgraphs.data.Dish
import com.brivafen.autodishes.dishgraphs.data.DishType
import com.brivafen.autodishes.dishgraphs.data.ingredientsString

data class DishDto(
    @SerializedName("dish_id")
    val dishId: String,
    val name: String,
    val taste: String,

    @SerializedName("dish_type")
    val type: DishType,
    val cuisine: CuisineType = CuisineType.FAMILY,
    val ingredients: String,

    val recipe: String,
    @SerializedName("favorite_level")
    val favoriteLevel: Int = 0,

    val comments: String,

    @SerializedName("is_deleted")
    val isDeleted: Boolean = false,

    @SerializedName("updated_at")
    val updatedAt: String,
    @SerializedName("created_at")
    val createdAt: String,
) {
    /**
     * Copies each field as-is, except ingredients, which ingredientsString flattens into one
     * string. The deletion flag and both timestamp strings go along unchanged.
     */
    constructor(dish: Dish) : this(
        dishId = dish.dishId,
        name = dish.name,
        taste = dish.taste,
        type = dish.type,
        cuisine = dish.cuisine,
        ingredients = dish.ingredients.ingredientsString(),
        recipe = dish.recipe,
        favoriteLevel = dish.favoriteLevel,
        comments = dish.comments,
        isDeleted = dish.isDeleted,

        updatedAt = dish.updatedAt,
        createdAt = dish.createdAt
    )
}
