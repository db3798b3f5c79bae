/*
 * Maps a list index to the key of the order at that index, using the supplied function.
 */
package com.brivafen.autodishes.ordergraphs.screens

import com.brivafen.autodishes.ordergraphs.data.Order

private class ItemKeyLookup(
    private val key: (Order) -> Any?,
    private val items: List<Order>
) : (Int) -> Any? {
    override fun invoke(index: Int) = key(items[index])
}
