package com.brivafen.autodishes.dishgraphs.data

// 成分类别
enum class IngredientCategory {
  /**
   * Parsing looks categories up by display name, so each label must stay distinct.
   */
  CROP,         // 粮食
  MEAT,         // 肉类
  VEGETABLE,    // 蔬菜
  FRUIT,        // 水果
  SEASONING,    // 佐料
  OTHER         // 其他
}
