/*
 * Selects which Elder field orders the elder list. Name and age compare ascending, while gender
 * uses a fixed custom rank.
 */
package com.brivafen.autodishes.data

import com.brivafen.autodishes.familygraphs.data.Elder
import com.brivafen.autodishes.familygraphs.data.Gender
import java.util.Comparator

/**
 * 老人列表排序类型。
 */
enum class SortType {
    NAME,
    AGE,
    GENDER;

    val comparator: Comparator<Elder>
        get() = when (this) {
            NAME -> compareBy { it.name }
            AGE -> compareBy { it.age }
            // 男性在前，其次女性，其余性别排在最后
            GENDER -> Comparator { first, second ->
                when {
                    first.gender == second.gender -> 0
                    first.gender == Gender.MALE -> -1
                    // For example, FEMALE against MALE gives 1, while FEMALE against any other
                    // gender gives -1.
                    first.gender == Gender.FEMALE -> if (second.gender == Gender.MALE) 1 else -1
                    else -> 1
                }
            }
        }
}
