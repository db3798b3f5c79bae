/*
 * Maps a list index to the key of the elder at that index in items.
 */
package com.brivafen.autodishes.familygraphs.screens

import com.brivafen.autodishes.familygraphs.data.Elder

class MyFamilyScreenItemsKey(
    private val key: (Elder) -> Any,
    private val items: List<Elder>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
