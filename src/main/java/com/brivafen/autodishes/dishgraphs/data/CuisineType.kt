/*
 * Lists the cuisine categories a Dish can carry, with FAMILY as its default.
 */
package com.brivafen.autodishes.dishgraphs.data

/**
 * 菜系
 */
enum class CuisineType{
    SHANDONG,
    SICHUAN,
    CANTONESE,
    HUNAN,
    ANHUI,
    BEIJING,
    SHANGHAI,
    DONGBEI,
    FAMILY, //家常菜
    OTHER,  //其他菜系
}
