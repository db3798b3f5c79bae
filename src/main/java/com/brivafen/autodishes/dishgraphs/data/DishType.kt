package com.brivafen.autodishes.dishgraphs.data

// 类别
enum class DishType {
  /**
   * Adding an entry requires a branch in getDisplayName's exhaustive when.
   */
  COLD_MEAT,    // 冷荤
  COLD_VEGGIE,  // 冷素
  WARM_MEAT,    // 热荤
  WARM_VEGGIE,  // 热素
  SOUP,         // 汤
  STAPLE,       // 主食
  SNACK,        // 零食
  OTHER         // 其他
}
