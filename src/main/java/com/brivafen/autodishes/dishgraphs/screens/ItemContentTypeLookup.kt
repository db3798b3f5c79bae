/*
 * Maps a list index to contentType applied to the item at that index.
 */
package com.brivafen.autodishes.dishgraphs.screens

class ItemContentTypeLookup(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
