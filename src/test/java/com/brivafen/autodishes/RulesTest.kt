/*
 * Checks pure rules with plain JUnit: the messages for username, password and phone validation,
 * the parsing and printing of ingredient text, and the comparators behind the member and dish sort
 * menus. Every check compares exact results, so a change to a message text, a separator, a number
 * format or a tie order shows up here.
 */
package com.brivafen.autodishes

import com.brivafen.autodishes.data.DishSortType
import com.brivafen.autodishes.data.SortOrder
import com.brivafen.autodishes.data.SortType
import com.brivafen.autodishes.dishgraphs.data.CuisineType
import com.brivafen.autodishes.dishgraphs.data.Dish
import com.brivafen.autodishes.dishgraphs.data.DishType
import com.brivafen.autodishes.dishgraphs.data.Ingredient
import com.brivafen.autodishes.dishgraphs.data.IngredientCategory.MEAT
import com.brivafen.autodishes.dishgraphs.data.IngredientCategory.OTHER
import com.brivafen.autodishes.dishgraphs.data.IngredientCategory.SEASONING
import com.brivafen.autodishes.dishgraphs.data.IngredientCategory.VEGETABLE
import com.brivafen.autodishes.dishgraphs.data.ingredientsString
import com.brivafen.autodishes.familygraphs.data.Elder
import com.brivafen.autodishes.familygraphs.data.Gender
import com.brivafen.autodishes.utils.ValidationResult
import com.brivafen.autodishes.utils.ValidationUtils
import org.junit.Assert.assertEquals
import org.junit.Test

/** Plain-JVM rules the jobs rest on: form validation, ingredient text, list sort orders. */
class RulesTest {

    /**
     * ValidationResult is compared with equals, so both the flag and the exact message must match.
     */
    private fun invalid(message: String) = ValidationResult(false, message)
    private val valid = ValidationResult(true, null)

    @Test
    fun usernamePasswordAndPhoneValidationBoundariesAndMessages() {
        val user = ValidationUtils::validateUsername
        val badName = invalid("用户名需以字母开头，包含4-20位字母、数字或下划线")
        // A name made only of spaces counts as empty and gets its own message instead of the
        // format one.
        assertEquals(invalid("用户名不能为空"), user("   "))
        assertEquals(badName, user("abc"))
        // Length bounds are 4 to 20: "a" + six "b_1" + "c" is 20 characters and passes, while "a"
        // + twenty "b" is 21 and fails.
        assertEquals(valid, user("abcd"))
        assertEquals(valid, user("a" + "b_1".repeat(6) + "c"))
        assertEquals(badName, user("a" + "b".repeat(20)))
        // A leading digit, a hyphen or non-Latin letters each break the format.
        assertEquals(badName, user("1abcd"))
        assertEquals(badName, user("ab-cd"))
        assertEquals(badName, user("张三abcd"))

        val pass = ValidationUtils::validatePassword
        val weak = invalid("密码必须包含大小写字母和数字")
        assertEquals(invalid("密码不能为空"), pass(""))
        // Length is checked before character classes: "Abcde1x" has all three classes but only 7
        // characters.
        assertEquals(invalid("密码长度不能少于8位"), pass("Abcde1x"))
        assertEquals(valid, pass("Abcdef1x"))
        assertEquals(weak, pass("abcdef1x"))
        assertEquals(weak, pass("ABCDEF1X"))
        assertEquals(weak, pass("Abcdefgh"))

        val phone = ValidationUtils::validatePhone
        val badPhone = invalid("请输入有效的中国大陆11位手机号")
        assertEquals(invalid("手机号不能为空"), phone(" "))
        // Valid numbers are exactly 11 digits starting with 1 and an accepted second digit: 13…
        // and 19… pass, 12… does not, and a +86 prefix or a letter is refused.
        assertEquals(valid, phone("13912345678"))
        assertEquals(valid, phone("19912345678"))
        assertEquals(badPhone, phone("12912345678"))
        assertEquals(badPhone, phone("1391234567"))
        assertEquals(badPhone, phone("139123456789"))
        assertEquals(badPhone, phone("+8613912345678"))
        assertEquals(badPhone, phone("1391234567a"))
    }

    @Test
    fun ingredientTextParsesPrintsAndRoundTrips() {
        // Pieces may be split by 、，；, ; or a newline, and parentheses may be full-width or mixed.
        // Empty pieces, a piece with an unclosed parenthesis, one with extra words after the
        // amount and one with no name are all dropped, which leaves seven ingredients.
        val parsed = ("鸡蛋(肉类) 2个、西红柿（蔬菜）200g，盐 3g；姜(佐料),葱 适量;牛奶(饮品) 1.5L\n" +
            "蒜（蔬菜)、、 鸡蛋(肉类 2个、盐 3g 少许、(肉类) 1个").ingredientsString()
        // A missing category (盐, 葱) or an unknown one (饮品) becomes OTHER; a missing or non-numeric
        // amount such as 适量 becomes 0.0 with an empty unit.
        assertEquals(listOf(
            Ingredient("鸡蛋", MEAT, 2.0, "个"),
            Ingredient("西红柿", VEGETABLE, 200.0, "g"),
            Ingredient("盐", OTHER, 3.0, "g"),
            Ingredient("姜", SEASONING, 0.0, ""),
            Ingredient("葱", OTHER, 0.0, ""),
            Ingredient("牛奶", OTHER, 1.5, "L"),
            Ingredient("蒜", VEGETABLE, 0.0, ""),
        ), parsed)

        assertEquals("鸡蛋(肉类) 2个", parsed[0].toString())
        // A zero amount prints as 若干 instead of a number.
        assertEquals("姜(佐料) 若干", parsed[3].toString())
        // toStringShort leaves out the category; 1.5 keeps its fraction, while 2.0 prints as 2.
        assertEquals("牛奶 1.5L", parsed[5].toStringShort())
        val three = parsed.take(3)
        // OTHER is printed explicitly as (其他), so a defaulted category survives a round trip.
        assertEquals("鸡蛋(肉类) 2个、西红柿(蔬菜) 200g、盐(其他) 3g", three.ingredientsString())
        // newLine puts a line break after each 、 separator rather than replacing it.
        assertEquals("鸡蛋 2个、\n西红柿 200g、\n盐 3g", three.ingredientsString(newLine = true, showCategory = false))
        assertEquals("", emptyList<Ingredient>().ingredientsString())

        // Printing and parsing again must give back the same list, with or without line breaks.
        assertEquals(parsed, parsed.ingredientsString().ingredientsString())
        assertEquals(parsed, parsed.ingredientsString(newLine = true).ingredientsString())
    }

    @Test
    fun sortTypesOrderEldersAndDishesByTheirKey() {
        fun elder(name: String, gender: Gender, age: Int) = Elder(elderId = name, name = name, gender = gender, age = age)
        val elders = listOf(elder("丙", Gender.UNKNOWN, 70), elder("乙", Gender.FEMALE, 90),
            elder("甲", Gender.MALE, 80), elder("丁", Gender.UNKNOWN, 60), elder("戊", Gender.FEMALE, 65),
            elder("己", Gender.MALE, 75))
        fun List<Elder>.names(type: SortType, order: SortOrder = SortOrder.ASC) =
            sortedWith(if (order == SortOrder.ASC) type.comparator else type.comparator.reversed()).map { it.name }
        // Gender sorts MALE, FEMALE, UNKNOWN; sortedWith is stable, so members of the same gender
        // keep their input order and 甲 stays before 己.
        assertEquals(listOf("甲", "己", "乙", "戊", "丙", "丁"), elders.names(SortType.GENDER))
        // The reversed comparator flips the gender groups, but ties still return 0 and keep their
        // input order.
        assertEquals(listOf("丙", "丁", "乙", "戊", "甲", "己"), elders.names(SortType.GENDER, SortOrder.DESC))
        assertEquals(listOf("丁", "戊", "丙", "己", "甲", "乙"), elders.names(SortType.AGE))
        // The expected names follow Unicode code-point order, from 丁 U+4E01 up to 甲 U+7532.
        assertEquals(listOf("丁", "丙", "乙", "己", "戊", "甲"), elders.names(SortType.NAME))
        // Over all 36 ordered pairs, swapping the arguments must flip the sign; equal genders give
        // 0 both ways.
        for (a in elders) for (b in elders) assertEquals(
            "GENDER must be antisymmetric for ${a.gender}/${b.gender}",
            Integer.signum(SortType.GENDER.comparator.compare(a, b)),
            -Integer.signum(SortType.GENDER.comparator.compare(b, a)))

        fun dish(name: String, taste: String, type: DishType, cuisine: CuisineType, favorite: Int) =
            Dish(dishId = name, name = name, taste = taste, type = type, cuisine = cuisine,
                ingredients = emptyList(), recipe = "", favoriteLevel = favorite, comments = "")
        val dishes = listOf(dish("A", "清淡", DishType.SOUP, CuisineType.SHANDONG, 5),
            dish("B", "酸甜", DishType.COLD_MEAT, CuisineType.FAMILY, -1),
            dish("C", "微辣", DishType.STAPLE, CuisineType.CANTONESE, 0))
        fun order(type: DishSortType) = dishes.sortedWith(type.comparator).joinToString("") { it.name }
        assertEquals("ABC", order(DishSortType.NAME))
        // Taste sorts by its text: 微辣 (C), then 清淡 (A), then 酸甜 (B).
        assertEquals("CAB", order(DishSortType.TASTE))
        assertEquals("BAC", order(DishSortType.TYPE))
        assertEquals("ACB", order(DishSortType.CUISINE))
        // Favorite level ascends: -1 (B), 0 (C), 5 (A).
        assertEquals("BCA", order(DishSortType.FAVORITE))

        assertEquals(SortOrder.DESC, SortOrder.ASC.toggle())
        assertEquals(SortOrder.ASC, SortOrder.DESC.toggle())
    }
}
