/*
 * Gives each MealType a fixed display label and defines a placeholder order.
 */
package com.brivafen.autodishes.ordergraphs.data

fun MealType.getDisplayName(): String = when (this) {
    MealType.BREAKFAST -> "早餐"
    MealType.LUNCH -> "午餐"
    MealType.DINNER -> "晚餐"
    MealType.SNACK -> "零食"
    MealType.UNKNOWN -> "未知"
}
/**
 * The getter builds a new Order on every read.
 */
val DEFAULT_ORDER get() = Order(
    orderId = "DEFAULT_ORDER",
    mealType = MealType.UNKNOWN,
)
