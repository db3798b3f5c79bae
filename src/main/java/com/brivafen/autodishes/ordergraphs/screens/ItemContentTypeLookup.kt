/*
 * Maps a list index to the content type of the order at that index, using the supplied function.
 */
package com.brivafen.autodishes.ordergraphs.screens

import com.brivafen.autodishes.ordergraphs.data.Order

private class ItemContentTypeLookup(
    private val contentType: (Order) -> Any?,
    private val items: List<Order>
) : (Int) -> Any? {
    override fun invoke(index: Int) = contentType(items[index])
}
