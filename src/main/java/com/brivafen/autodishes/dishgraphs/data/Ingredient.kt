/*
 * An ingredient value type whose two text forms differ only in whether the category's display name
 * appears in brackets after the name.
 */
package com.brivafen.autodishes.dishgraphs.data

// 成分
data class Ingredient(
  val name: String,                    // 名称
  val category: IngredientCategory,    // 类别
  val amount: Double,                  // 用量
  val unit: String                     // 单位
) {

  // ToString方法：返回name（蒜）-eumNAME（辅料，蔬菜等）- amount（30） + unit(只）
  override fun toString(): String {
    return "$name(${category.getDisplayName()}) ${formattedAmount()}$unit"
  }

  fun toStringShort(): String {
    return "$name ${formattedAmount()}$unit"
  }

  // 辅助方法：格式化数量，避免 .0 结尾
  private fun formattedAmount(): String {
    return when {
      amount == 0.0 -> "若干"  // 特殊情况：0 代表“若干”
      // Whole numbers print without a decimal, so 2.0 becomes "2" while 2.5 stays "2.5". Zero is
      // checked first, so it prints as 若干.
      amount == amount.toLong().toDouble() -> amount.toLong().toString()
      else -> amount.toString()
    }
  }
}
