package com.brivafen.autodishes.dishgraphs.screens

/**
 * The Void? return type means null is the only value this can return, whatever the item.
 */
object NullItemDefault : (Any?) -> Void? {
    override fun invoke(item: Any?): Void? = null
}
