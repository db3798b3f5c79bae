package com.brivafen.autodishes.familygraphs.data

/**
 * Each constant needs a branch in getDisplayName, whose when has no else.
 */
enum class Gender {
    MALE,    // 男
    FEMALE,  // 女
    UNKNOWN, // 未知
}
