/*
 * Drives the meal-order screens end to end through the Compose helpers inherited from AppTest,
 * against records seeded on the backend stub through an ApiUser. Each test registers a user and
 * pushes members, dishes and orders as another device would. It then logs in and waits until the
 * login sync has filled all three local repositories, because order rows resolve member and dish
 * names only when first drawn. Then it clicks through the screens and reads the stub's copy of the
 * records back to check what the app pushed.
 */
package com.brivafen.autodishes

import androidx.compose.ui.test.hasParent
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.test.core.app.ApplicationProvider
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class OrderJobsTest : AppTest() {

    @Test
    fun makeMealChoosesTypeDinersAndDishesThenStoresAndSyncsOrder() {
        // Two members and two dishes; each dish's ingredient text uses the "name(category) amount"
        // form that the app parses.
        val user = seeded(elders = listOf(elder("e1", "张奶奶"), elder("e2", "李爷爷")),
            dishes = listOf(dish("d1", "番茄炒蛋", "鸡蛋(肉类) 2个"), dish("d2", "红烧肉", "五花肉(肉类) 500g")))
        logInPulled(user)
        click("新建菜单")
        click("未知")
        click("晚餐")
        click("》》 从菜谱书选择 《《")
        // The picker's title counts the dishes in the book, here both seeded ones.
        waitFor("选择菜品 (2)")
        tick("番茄炒蛋")
        click("确认选择")
        waitFor("来自菜谱书 （1道菜）：")
        click("》》 选择用餐人员 《《")
        waitFor("选择成员 (2)")
        // Select all followed by invert clears both members, so the confirm below must be refused.
        click("全选")
        click("反选")
        click("确定已选成员的食谱")
        waitFor("用餐人员（0人）：")
        click("确认下单")
        // The refusal prompt lists each missing choice on its own indented line; 确定 dismisses it
        // and keeps the form as it was.
        waitFor("请选择:\n  ->至少一个用餐人员\n")
        click("确定")
        click("》》 选择用餐人员 《《")
        click("全选")
        click("确定已选成员的食谱")
        waitFor("用餐人员（2人）：")
        assertTrue(has("晚餐") && has("张奶奶") && has("李爷爷") && has("番茄炒蛋"))
        click("确认下单")
        waitFor("我的用餐历史 (1)")
        waitFor("餐品（1道）：番茄炒蛋")
        // single() also asserts that the stub holds exactly one order for this user.
        val order = user.server("order").values.single()
        assertEquals("DINNER", order["meal_type"].asString)
        assertEquals(setOf("e1", "e2"), order["elder_ids"].asJsonArray.map { it.asString }.toSet())
        assertEquals(listOf("d1"), order["dish_ids"].asJsonArray.map { it.asString })
        // Placing the order raises the favorite level of each ordered dish: 番茄炒蛋 goes from the
        // seeded 0 to 1, while 红烧肉 was not ordered and stays at 0.
        val liked = user.named("dish").mapValues { it.value["favorite_level"].asInt }
        assertEquals(mapOf("番茄炒蛋" to 1, "红烧肉" to 0), liked)
    }

    @Test
    fun aiChefProposesDishesAndMergesTheChosenOnesIntoBookAndOrder() {
        val user = seeded(elders = listOf(elder("e1", "张奶奶")), dishes = listOf(dish("d1", "红枣糕", "红枣(水果) 10颗")))
        logInPulled(user)
        click("新建菜单")
        click("未知")
        click("零食")
        click("》》 选择用餐人员 《《")
        click("全选")
        click("确定已选成员的食谱")
        click("》》 AI 推荐 《《")
        waitFor("今天我想吃：")
        click("确定")
        // The AI dialog proposes three dishes, and a pull to refresh is expected to bring the same
        // picker to four.
        waitFor("选择菜品 (3)")
        pullToRefresh()
        waitFor("选择菜品 (4)")
        // 红烧肉 is absent here; 红枣糕 is already in the book as d1 and is ticked together with the
        // proposed 银耳羹, which checks that a chosen proposal with an existing name reuses that
        // dish.
        tick("红枣糕")
        tick("银耳羹")
        click("确认选择")
        waitFor("来自AI推荐 （2道菜）：")
        click("确认下单")
        waitFor("我的用餐历史 (1)")
        // By name, the book must now hold exactly the two chosen dishes: 红枣糕 still under d1 rather
        // than duplicated, 银耳羹 newly added, and none of the proposals that were not chosen.
        val book = user.named("dish").mapValues { it.value["dish_id"].asString }
        assertEquals(setOf("红枣糕", "银耳羹"), book.keys)
        assertEquals("d1", book["红枣糕"])
        val order = user.server("order").values.single()
        // The order's dish ids must be exactly the ids the book now holds.
        assertEquals(book.values.toSet(), order["dish_ids"].asJsonArray.map { it.asString }.toSet())
    }

    @Test
    fun orderListFiltersSortsSearchesAndPullsNewOrders() {
        val user = seeded(elders = listOf(elder("e1", "张奶奶"), elder("e2", "李爷爷")),
            dishes = listOf(dish("d1", "番茄炒蛋", ""), dish("d2", "红烧肉", "")),
            orders = listOf(order("o1", "BREAKFAST", "2024-01-01 12:00:00", "e1", "d1"),
                order("o2", "LUNCH", "2024-01-02 12:00:00", "e2", "d2")))
        logInPulled(user)
        click("查看订单列表")
        waitFor("我的用餐历史 (2)")
        // The default order puts the newest first: o2 of 2024-01-02 (红烧肉) comes ahead of o1.
        assertEquals("红烧肉", shownDishes().first())
        menu("时间升序")
        assertEquals("番茄炒蛋", shownDishes().first())
        menu("只看早餐")
        waitFor("我的用餐历史 (1)")
        assertEquals(listOf("番茄炒蛋"), shownDishes())
        // The back icon leaves the filter, and the full list of two returns.
        clickIcon("返回")
        waitFor("我的用餐历史 (2)")
        // Search matches member names as well as dish names: 李爷爷 eats only in o2, and 番茄 is part
        // of 番茄炒蛋 in o1.
        search("李爷爷")
        assertEquals(listOf("红烧肉"), shownDishes())
        search("番茄")
        assertEquals(listOf("番茄炒蛋"), shownDishes())
        clickIcon("返回")
        waitFor("我的用餐历史 (2)")
        // o3 is stored on the server as by another device; only the pull to refresh brings the
        // count to three.
        user.push("order", order("o3", "DINNER", "2024-01-03 12:00:00", "e1", "d2"))
        pullToRefresh()
        waitFor("我的用餐历史 (3)")
    }

    @Test
    fun orderDetailShowsShoppingListRepeatsAndDeletesOrder() {
        val user = seeded(elders = listOf(elder("e1", "张奶奶")),
            dishes = listOf(dish("d1", "番茄炒蛋", "鸡蛋(肉类) 2个、西红柿(蔬菜) 1斤、盐(佐料) 3g"),
                dish("d2", "土豆汤", "土豆(蔬菜) 0.5kg、鸡蛋(肉类) 1个、清水(其他) 1L、盐(佐料) 1两")),
            orders = listOf(order("o1", "LUNCH", "2024-03-05 04:30:00", "e1", "d1", "d2")))
        logInPulled(user)
        click("查看订单列表")
        click("番茄炒蛋、土豆汤", substring = true)
        waitFor("用餐安排详情")
        // meal_time is read as UTC and shown in the device's zone, so the expected text is
        // converted the same way; for example, 04:30 UTC shows as 12:30 at UTC+8.
        val local = LocalDateTime.parse("2024-03-05T04:30:00").atOffset(ZoneOffset.UTC)
            .atZoneSameInstant(ZoneId.systemDefault()).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))
        waitFor("用餐时间：$local")
        assertTrue(has("餐品类别：午餐") && has("用餐人员（1人）：") && has("张奶奶") && has("餐品明细（2道菜）："))
        // The shopping list merges same-named ingredients and converts units: 鸡蛋 2+1 = 3 个, 西红柿 1斤
        // = 500 g, 盐 3g + 1两 (50 g) = 53 g, 土豆 0.5kg = 500 g, 清水 1L = 1000 ml.
        for (line in listOf("鸡蛋: 3 个", "西红柿: 500 g", "盐: 53 g", "土豆: 500 g", "清水: 1000 ml"))
            waitFor(line, substring = true)
        waitFor("原料(采购)列表（5项）：")
        // Repeating the order opens the new-menu screen, pre-filled with the same meal type, diner
        // and dishes.
        click("创建相同的用餐安排")
        waitFor("一起来做饭")
        waitFor("用餐人员（1人）：")
        assertTrue(has("午餐") && has("来自菜谱书 （2道菜）：") && has("土豆汤"))
        clickIcon("返回")
        click("删除")
        waitFor("确认删除")
        click("确定")
        waitFor("暂无用餐记录")
        // The stub keeps a deleted order as a record flagged is_deleted, so single() still finds
        // it once the deletion has synced.
        waitUntil("the stub holds the deletion") { user.server("order").values.single()["is_deleted"].asBoolean }
    }


    /**
     * Scrolls the list first so that the row is composed, then clicks the toggleable node whose
     * parent contains the name, which is the row's checkbox rather than its label.
     */
    private fun tick(name: String) {
        node(hasScrollAction()).performScrollToNode(hasText(name))
        val box = isToggleable() and hasParent(hasText(name, substring = true))
        waitFor(box)
        node(box).performClick()
        compose.waitForIdle()
    }

    private fun menu(item: String) {
        clickIcon("筛选")
        click(item, substring = true)
    }

    /**
     * Fits only keywords that match exactly one order, since it waits for the count to drop to
     * one.
     */
    private fun search(keyword: String) {
        menu("搜索")
        type("搜索菜品", keyword)
        click("搜索")
        waitFor("搜索结果：$keyword")
        waitFor("我的用餐历史 (1)")
    }

    /**
     * Reads the dish summary of each shown row: "餐品（1道）：番茄炒蛋" becomes "番茄炒蛋", cut after the first
     * full-width colon.
     */
    private fun shownDishes() = shownTexts().filter { it.startsWith("餐品（") }.map { it.substringAfter("：") }

    /**
     * A minimal member record in the backend's JSON shape, with both timestamps left empty.
     */
    private fun elder(id: String, name: String) = """{"elder_id":"$id","name":"$name","gender":"FEMALE","age":80,
        "allergens":[],"diseases":[],"dietary_restriction":[],"taste_preferences":[],"is_deleted":false,"updated_at":"","created_at":""}"""

    private fun dish(id: String, name: String, ingredients: String) = """{"dish_id":"$id","name":"$name","taste":"咸鲜",
        "dish_type":"WARM_MEAT","cuisine":"FAMILY","ingredients":"$ingredients","recipe":"","favorite_level":0,"comments":"",
        "is_deleted":false,"updated_at":"","created_at":""}"""

    /**
     * dishes.map gives a List<String> whose toString is already a JSON array, so the ids d1 and d2
     * become ["d1", "d2"].
     */
    private fun order(id: String, type: String, time: String, elder: String, vararg dishes: String) = """{"order_id":"$id",
        "meal_type":"$type","meal_time":"$time","elder_ids":["$elder"],"dish_ids":${dishes.map { "\"$it\"" }},"is_deleted":false,
        "updated_at":"","created_at":""}"""

    /** Logs in as [user] and waits for the login sync: order rows look their names up once, when drawn. */
    private fun logInPulled(user: ApiUser) {
        logIn(user.name)
        val app = ApplicationProvider.getApplicationContext<MyApplication>()
        // zip pairs each repository with its kind by position, so the two lists must stay in the
        // same order; the wait ends when every local list is as long as the stub's list of that
        // kind.
        waitUntil("the login sync") {
            listOf(app.familyRepository.elders, app.dishRepository.dishes, app.orderRepository.orders)
                .zip(listOf("elder", "dish", "order")).all { (local, kind) -> local.value.size == user.server(kind).size }
        }
    }

    /** A new user whose records are already on the backend, for the app to pull on login. */
    private fun seeded(elders: List<String>, dishes: List<String>, orders: List<String> = emptyList()) = ApiUser().apply {
        // All three kinds are always pushed; with no orders given, an empty list is sent.
        push("elder", *elders.toTypedArray())
        push("dish", *dishes.toTypedArray())
        push("order", *orders.toTypedArray())
    }
}
