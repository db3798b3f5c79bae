package com.brivafen.autodishes.familygraphs.screens

import com.brivafen.autodishes.familygraphs.data.Elder

// Default content type for the elder list: no content type for any item.
object MyFamilyScreenItemsNullDefault : (Elder) -> Nothing? {
    /**
     * Typed Nothing? so it can be passed where an (Elder) -> Any? is expected.
     */
    override fun invoke(item: Elder): Nothing? = null
}
