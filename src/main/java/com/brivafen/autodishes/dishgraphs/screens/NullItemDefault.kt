package com.brivafen.autodishes.dishgraphs.screens

/**
 * The Nothing? return type means null is the only value this can return, whatever the item.
 */
object NullItemDefault : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
