/*
 * Selects which Dish field orders the dish list, exposing a matching comparator for each choice.
 */
package com.brivafen.autodishes.data

import com.brivafen.autodishes.dishgraphs.data.Dish
import java.util.Comparator

/**
 * 菜肴列表排序类型。
 */
enum class DishSortType {
    NAME,
    TASTE,
    TYPE,
    CUISINE,
    FAVORITE;

    /**
     * Each read builds a new ascending comparator on the single chosen field, with no secondary
     * ordering to break ties.
     */
    val comparator: Comparator<Dish>
        get() = when (this) {
            NAME -> compareBy { it.name }
            TASTE -> compareBy { it.taste }
            TYPE -> compareBy { it.type }
            CUISINE -> compareBy { it.cuisine }
            FAVORITE -> compareBy { it.favoriteLevel }
        }
}
