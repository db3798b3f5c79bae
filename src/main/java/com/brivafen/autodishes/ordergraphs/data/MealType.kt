/*
 * Enumerates the meal categories an order's mealType field can take.
 */
package com.brivafen.autodishes.ordergraphs.data

enum class MealType {
    BREAKFAST,
    LUNCH,
    DINNER,
    SNACK,
    UNKNOWN,
}
