/*
 * Room uses these converter pairs to turn field types SQLite cannot hold into TEXT columns. Enums
 * are stored by constant name and restored with valueOf. String lists and ingredient lists are
 * stored as JSON through Gson. The string-list pair reuses one Gson and one captured list type,
 * while the ingredient pair builds a new Gson on each call.
 */
package com.brivafen.autodishes.data

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.brivafen.autodishes.dishgraphs.data.CuisineType
import com.brivafen.autodishes.dishgraphs.data.DishType
import com.brivafen.autodishes.dishgraphs.data.Ingredient
import com.brivafen.autodishes.dishgraphs.data.IngredientCategory
import com.brivafen.autodishes.familygraphs.data.Gender
import com.brivafen.autodishes.ordergraphs.data.MealType
import java.lang.reflect.Type

/**
 * Room TypeConverters：将 enum、List<String> 等类型转换为数据库可存储的基本类型。
 */
class Converters {
    private val gson = Gson()
    /**
     * Captured once through an anonymous TypeToken subclass so that Gson sees the element type
     * List<String>, which erasure would otherwise hide.
     */
    private val stringListType: Type = object : TypeToken<List<String>>() {}.type

    // --- List<String> ---
    @TypeConverter
    fun fromStringList(list: List<String>): String = gson.toJson(list)

    @TypeConverter
    fun toStringList(json: String): List<String> = try {
        // A null result from Gson, for example from the text null, becomes an empty list.
        gson.fromJson(json, stringListType) ?: emptyList()
    } catch (e: Exception) {
        // Malformed JSON also reads back as an empty list instead of failing the query.
        emptyList()
    }

    // --- Gender ---
    @TypeConverter
    fun fromGender(gender: Gender): String = gender.name

    /**
     * valueOf throws IllegalArgumentException for a name with no matching constant, so renaming a
     * constant breaks rows already stored. The same holds for the other enum readers below.
     */
    @TypeConverter
    fun toGender(name: String): Gender = Gender.valueOf(name)

    // --- DishType ---
    @TypeConverter
    fun fromDishType(type: DishType): String = type.name

    @TypeConverter
    fun toDishType(value: String): DishType = DishType.valueOf(value)

    // --- CuisineType ---
    @TypeConverter
    fun fromCuisineType(type: CuisineType): String = type.name

    @TypeConverter
    fun toCuisineType(value: String): CuisineType = CuisineType.valueOf(value)

    // --- MealType ---
    @TypeConverter
    fun fromMealType(type: MealType): String = type.name

    @TypeConverter
    fun toMealType(value: String): MealType = MealType.valueOf(value)

    // --- List<Ingredient> ---
    @TypeConverter
    fun fromIngredientsList(value: List<Ingredient>): String {
        return Gson().toJson(value)
    }

    @TypeConverter
    fun toIngredientsList(value: String): List<Ingredient> {
        // The TypeToken keeps the Ingredient element type so Gson builds Ingredient objects rather
        // than generic maps.
        val listType = object : TypeToken<List<Ingredient>>() {}.type
        // Unlike toStringList, this has no catch, so a Gson parse exception reaches the caller.
        return Gson().fromJson(value, listType)
    }

    // --- IngredientCategory ---
    @TypeConverter
    fun fromIngredientCategory(type: IngredientCategory): String = type.name

    @TypeConverter
    fun toIngredientCategory(value: String): IngredientCategory = IngredientCategory.valueOf(value)
}
