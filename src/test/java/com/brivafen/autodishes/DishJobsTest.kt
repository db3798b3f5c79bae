/*
 * Checks the dish list and dish detail screens. It covers sorting and searching dishes pushed to
 * the stub and pulled in, adding and editing a dish whose typed ingredients get normalized, and
 * liking, disliking and deleting a dish. The dish helper builds the JSON record the stub stores,
 * with an id made of the user name and dish name. Tests push such records through ApiUser, and
 * read back what the app synced through named.
 */
package com.brivafen.autodishes

import androidx.test.espresso.Espresso
import org.junit.Test
import org.robolectric.annotation.Config

@Config(qualifiers = "h760dp") // tall enough to show three rows of the list at once
class DishJobsTest : AppTest() {

    private fun dish(user: ApiUser, name: String, taste: String, type: String, cuisine: String, level: Int,
        ingredients: String) = """{"dish_id":"${user.name}_$name","name":"$name","taste":"$taste","dish_type":"$type",
        "cuisine":"$cuisine","ingredients":"$ingredients","recipe":"","favorite_level":$level,"comments":"",
        "is_deleted":false,"updated_at":"","created_at":""}"""

    /**
     * This is a getter because the activity exists only after the compose rule has launched it.
     */
    private val app get() = compose.activity.application as MyApplication

    private fun search(keyword: String) {
        clickIcon("功能菜单")
        click("搜索菜品")
        type("请输入菜品名称", keyword)
        click("确定")
        waitFor("搜索结果：$keyword")
    }

    @Test
    fun dishListSortsSearchesAndPullsDishesSyncedElsewhere() {
        val user = ApiUser()
        logIn(user.name)
        click("查看菜品列表")
        waitFor("我的菜谱书 (0)")
        // These records go straight to the stub, so they appear only after the pull to refresh
        // below.
        user.push("dish", dish(user, "番茄炒蛋", "酸甜", "WARM_VEGGIE", "FAMILY", 1, "番茄(蔬菜) 2个、鸡蛋(肉类) 3个"),
            dish(user, "麻婆豆腐", "麻辣", "WARM_MEAT", "SICHUAN", 5, "豆腐(其他) 1块、肉末(肉类) 50g"),
            dish(user, "白粥", "清淡", "STAPLE", "CANTONESE", 9, "大米(粮食) 100g"))
        pullToRefresh()
        waitFor("我的菜谱书 (3)")
        // The default sort is by name, ascending. Each sortBy first checks the active sort's label
        // with its arrow, then switches.
        assertOrder("番茄炒蛋", "白粥", "麻婆豆腐")
        sortBy("功能菜单", "按姓名排序  ↑", "按口味排序")
        assertOrder("白粥", "番茄炒蛋", "麻婆豆腐")
        sortBy("功能菜单", "按口味排序  ↑", "按类型排序")
        assertOrder("麻婆豆腐", "番茄炒蛋", "白粥")
        sortBy("功能菜单", "按类型排序  ↑", "按菜系排序")
        assertOrder("麻婆豆腐", "白粥", "番茄炒蛋")
        sortBy("功能菜单", "按菜系排序  ↑", "按喜好排序")
        assertOrder("番茄炒蛋", "麻婆豆腐", "白粥")
        // Choosing the active sort again reverses it, so favorite levels 1, 5 and 9 now run from 9
        // down.
        sortBy("功能菜单", "按喜好排序  ↑", "按喜好排序")
        assertOrder("白粥", "麻婆豆腐", "番茄炒蛋")
        search("鸡蛋")
        waitFor("我的菜谱书 (1)")
        assertOrder("番茄炒蛋")
        // Back leaves the search results and restores the full list of three.
        Espresso.pressBack()
        waitFor("我的菜谱书 (3)")
        search("粥")
        assertOrder("白粥")
    }

    @Test
    fun addThenEditDishParsesTypedIngredientsAndSyncs() {
        val user = ApiUser()
        logIn(user.name)
        click("查看菜品列表")
        clickIcon("添加菜品")
        waitFor("新增菜品信息")
        type("菜品名称", "蒸蛋羹")
        type("风味味型", "咸鲜")
        click("汤")
        click("粤菜")
        type("菜品食材", "鸡蛋(肉类) 2个、盐 3g")
        click("确认新增")
        waitFor("我的菜谱书 (1)")
        click("蒸蛋羹")
        listOf("口味：咸鲜", "类型：汤", "菜系：粤菜", "原料：\n鸡蛋 2个、\n盐 3g").forEach { waitFor(it) }
        // A typed ingredient without a category gets 其他 in the stored string, while the detail
        // view drops categories. For example, 盐 3g is saved as 盐(其他) 3g.
        waitUntil("the stub holds the new dish") { user.named("dish")["蒸蛋羹"]?.get("ingredients")?.asString == "鸡蛋(肉类) 2个、盐(其他) 3g" }
        click("编辑菜品信息")
        waitFor("鸡蛋(肉类) 2个、\n盐(其他) 3g")
        type("菜品食材", "鸡蛋(肉类) 3个；葱花")
        click("确认修改")
        waitFor("原料：\n鸡蛋 3个、\n葱花 若干")
        // A full-width semicolon also separates items, and an item with no amount gets 若干, so 葱花
        // is saved as 葱花(其他) 若干.
        waitUntil("the stub holds the edit") { user.named("dish")["蒸蛋羹"]?.get("ingredients")?.asString == "鸡蛋(肉类) 3个、葱花(其他) 若干" }
    }

    @Test
    fun dishDetailsLikeDislikeAndDeleteSynced() {
        val user = ApiUser()
        user.push("dish", dish(user, "红烧肉", "咸甜", "WARM_MEAT", "FAMILY", 3, "五花肉(肉类) 500g"))
        logIn(user.name)
        click("查看菜品列表")
        click("红烧肉")
        waitFor("菜品详情")
        // Starting from level 3, each click moves the level by one: like gives 4, like again gives
        // 5, and dislike gives 4. The loop waits until the local repository holds each value.
        listOf("喜欢" to 4, "喜欢" to 5, "讨厌" to 4).forEach { (icon, level) ->
            clickIcon(icon)
            compose.waitUntil(5_000) { compose.waitForIdle(); app.dishRepository.getDishById("${user.name}_红烧肉")?.favoriteLevel == level }
        }
        click("删除该菜品")
        waitFor("喜好度：4 /10", substring = true)
        click("确定")
        waitFor("我的菜谱书 (0)")
        // Deletion keeps the record on the stub, marked is_deleted, with its last favorite level
        // of 4.
        waitUntil("the stub holds the deletion") { user.named("dish")["红烧肉"]?.let { r -> r["is_deleted"].asBoolean && r["favorite_level"].asInt == 4 } == true }
    }
}
