/*
 * Sort direction with two values, where toggle flips ASC to DESC and back again.
 */
package com.brivafen.autodishes.data

/**
 * 排序顺序：升序 / 降序。
 */
enum class SortOrder {
    ASC,
    DESC;

    fun toggle(): SortOrder = if (this == ASC) DESC else ASC
}
