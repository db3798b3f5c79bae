/*
 * Holds a fallback dish and the Chinese display names for the three enums, and converts ingredient
 * lists to and from text. Formatting joins each Ingredient's long or short string. Parsing splits
 * the text into pieces, matches each piece against one regex, and maps the bracketed category
 * label back to an enum through fromDisplayName. Text written with categories has the shape the
 * parser expects.
 */
package com.brivafen.autodishes.dishgraphs.data

val DEFAULT_DISH = Dish(
  dishId = "DEFAULT_DISH",
  name = "默认菜品",
  taste = "酸甜",
  type = DishType.WARM_VEGGIE,
  ingredients = listOf(
    Ingredient("鸡蛋", IngredientCategory.MEAT,2.0, "个"),
    Ingredient("西红柿", IngredientCategory.VEGETABLE, 200.0, "g"),
    Ingredient("盐", IngredientCategory.SEASONING,3.0, "g")
  ),
  recipe = "1. 炒蛋\n2. 炒番茄\n3. 混合出锅",
  comments = "这是一个默认菜品模板。\n可能是出错了。"
)

fun DishType.getDisplayName(): String {
  return when (this) {
    DishType.COLD_MEAT -> "冷荤"
    DishType.COLD_VEGGIE -> "冷素"
    DishType.WARM_MEAT -> "热荤"
    DishType.WARM_VEGGIE -> "热素"
    DishType.SOUP -> "汤"
    DishType.STAPLE -> "主食"
    DishType.SNACK -> "零食"
    DishType.OTHER -> "其他类别"
  }
}

fun CuisineType.getDisplayName(): String {
  return when (this) {
    CuisineType.SHANDONG -> "鲁菜"
    CuisineType.SICHUAN -> "川菜"
    CuisineType.CANTONESE -> "粤菜"
    CuisineType.HUNAN -> "湘菜"
    CuisineType.ANHUI -> "徽菜"
    CuisineType.BEIJING -> "京菜"
    CuisineType.SHANGHAI -> "沪菜"
    CuisineType.DONGBEI -> "东北菜"
    CuisineType.FAMILY -> "家常菜"
    CuisineType.OTHER -> "其他菜系"
  }
}

fun IngredientCategory.getDisplayName(): String {
  return when (this) {
    IngredientCategory.CROP -> "粮食"
    IngredientCategory.MEAT -> "肉类"
    IngredientCategory.VEGETABLE -> "蔬菜"
    IngredientCategory.FRUIT -> "水果"
    IngredientCategory.SEASONING -> "佐料"
    IngredientCategory.OTHER -> "其他"
  }
}

/**
 * Looks up the category by its display name. An empty or unknown label, including one from a
 * missing bracket group, falls back to OTHER.
 */
private fun fromDisplayName(name: String): IngredientCategory {
  return IngredientCategory.entries.find { it.getDisplayName() == name }
    ?: IngredientCategory.OTHER // 默认值
}

fun List<Ingredient>.ingredientsString(newLine: Boolean = false,
                                       showCategory: Boolean = true): String {
  // The separator is the enumeration comma, followed by a newline when newLine is set, e.g.
  // "鸡蛋(肉类) 2个、盐(佐料) 3g".
  return this.joinToString("、" + if (newLine) "\n" else "") {
    if (showCategory) it.toString() else it.toStringShort()
  }
}

/**
 * 支持的分隔符：中文顿号、中文逗号、英文逗号、中文分号、英文分号、换行符。
 * 自动过滤空字符串。
 */
fun String.ingredientsString(): MutableList<Ingredient> {
  // 支持的分隔符：中文顿号、中文逗号、英文逗号、中文分号、英文分号、换行符
  val delimiters = arrayOf("、", "，", "；", ",", ";", "\n")
  // Splitting on several delimiters leaves empty pieces between adjacent separators, and trimming
  // plus the blank filter drop them.
  val ingStringList = this.split(*delimiters)
    .map { it.trim() }
    .filter { it.isNotBlank() }

  // The groups are: a name running up to whitespace or an opening bracket; an optional category in
  // full- or half-width brackets; an optional decimal amount; and an optional unit of Latin or CJK
  // letters. "鸡蛋(肉类) 2个" gives 鸡蛋, 肉类, 2 and 个. Any piece the whole pattern can't match is
  // skipped.
  val regex = Regex("""([^\s（(]+)(?:\s*[（(]([^）)]*)[）)])?(?:\s*(\d+(?:\.\d+)?))?(?:\s*([a-zA-Z\u4e00-\u9fa5]+))?""")
  val resultList = mutableListOf<Ingredient>()

  for (str in ingStringList) {
    val matchResult = regex.matchEntire(str)
    matchResult?.destructured?.let { (name, category, amounts, units) ->
      // 构造数量和单位的容错逻辑：
      // 无数量，默认数量0，单位为空。
      val amount = amounts.toDoubleOrNull()
      // Without a parsable amount the unit is discarded, so "盐(佐料) 若干" yields amount 0.0 and an
      // empty unit, which formattedAmount prints as 若干 again.
      resultList += Ingredient(
        name,
        fromDisplayName(category),
        amount ?: 0.0,
        if (amount != null) units else ""
      )
    }
  }

  return resultList
}
