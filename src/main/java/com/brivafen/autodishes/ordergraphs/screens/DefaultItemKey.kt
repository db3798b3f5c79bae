/*
 * Supplies a key function that returns null for any item.
 */
package com.brivafen.autodishes.ordergraphs.screens

internal object DefaultItemKey : (Any?) -> Any? {
    override fun invoke(p: Any?) = null
}
