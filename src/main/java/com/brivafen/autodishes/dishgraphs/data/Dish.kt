/*
 * Defines the Room row for one dish in the "dish" table, keyed by a string dishId. New local rows
 * take their defaults: TO_UPLOAD status, not deleted and fresh timestamps. Rows built from a
 * DishDto are instead marked SYNCED. DishDao reads syncStatus and isDeleted to choose what to
 * upload and what to purge.
 */
package com.brivafen.autodishes.dishgraphs.data

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.brivafen.autodishes.data.SyncStatus
import com.brivafen.autodishes.dishgraphs.api.DishDto
import com.brivafen.autodishes.utils.getCurrentUtcTime

@Entity(
    tableName = "dish"
)
/**
 * createdAt and updatedAt call getCurrentUtcTime() each time a Dish is built without them, while
 * copy() keeps the existing values unless new ones are passed.
 */
data class Dish(
    @PrimaryKey
    val dishId: String,             //菜品Uuid
    val userId: Int = 0,            //用户id
    val name: String,               //菜品名称
    val taste: String,              //口味 如麻辣，微辣，重辣等,表示辣
    val type: DishType,             //菜品类型
    val cuisine: CuisineType = CuisineType.FAMILY,          //菜系
    val ingredients: List<Ingredient>,  //主料
    val recipe: String,             //菜谱的uri
    val favoriteLevel: Int = 0,        //菜品的喜好  -1 默认不喜欢，0 默认，1-5 五个喜欢的等级
    val comments: String,           //备注

    val isDeleted: Boolean = false,         //菜品是否已经删除
    val syncStatus:SyncStatus = SyncStatus.TO_UPLOAD,  //同步状态
    val createdAt: String = getCurrentUtcTime(),    //菜品创建时间
    val updatedAt: String = getCurrentUtcTime()     //菜品更新时间
){
    /**
     * syncStatus is forced to SYNCED so getNeedSyncDishes skips this row, while isDeleted and both
     * timestamps come straight from the DTO.
     */
    constructor(userId: Int, dishDto: DishDto): this(
        dishId = dishDto.dishId,
        userId = userId,           //dishDto.userId要给用户重新赋值
        name = dishDto.name,
        taste = dishDto.taste,
        type = dishDto.type,
        cuisine = dishDto.cuisine,          //菜系
        ingredients = dishDto.ingredients.ingredientsString(),
        recipe = dishDto.recipe,
        favoriteLevel = dishDto.favoriteLevel,
        comments = dishDto.comments,
        isDeleted = dishDto.isDeleted,
        syncStatus = SyncStatus.SYNCED,
        createdAt = dishDto.createdAt,
        updatedAt = dishDto.updatedAt
    )
}
