/*
 * Maps a list index to the content type of the elder at that index in items.
 */
package com.brivafen.autodishes.familygraphs.screens

import com.brivafen.autodishes.familygraphs.data.Elder

class MyFamilyScreenItemsContentType(
    private val contentType: (Elder) -> Any?,
    private val items: List<Elder>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
