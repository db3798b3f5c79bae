/*
 * Tests meal rules directly through the repositories and view models, without launching an
 * activity. The app comes from freshApp, and each test signs in a new ApiUser. household waits for
 * the login syncs, adds two members and two recipes with user-specific ids, then clears the shared
 * draft, so every test starts from the same household and an empty NewOrderRepository. Tests then
 * drive the draft and view models and poll the repositories, the database and the stub for the
 * outcome.
 */
package com.brivafen.autodishes

import androidx.test.ext.junit.runners.AndroidJUnit4
import com.brivafen.autodishes.data.WorkState
import com.brivafen.autodishes.dishgraphs.data.Dish
import com.brivafen.autodishes.dishgraphs.data.DishType
import com.brivafen.autodishes.dishgraphs.data.ingredientsString
import com.brivafen.autodishes.familygraphs.data.Elder
import com.brivafen.autodishes.familygraphs.data.Gender
import com.brivafen.autodishes.ordergraphs.data.MealType
import com.brivafen.autodishes.ordergraphs.data.NewOrderRepository
import com.brivafen.autodishes.ordergraphs.data.Order
import com.brivafen.autodishes.ordergraphs.screens.confirmOrder
import com.brivafen.autodishes.ordergraphs.viewmodel.MakeMealViewModel
import com.brivafen.autodishes.ordergraphs.viewmodel.OrderViewModel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith

/**
 * Meal rules on a fresh user with two members (王爷爷, 李奶奶) and two recipes (红烧肉, 土豆炖肉):
 * the shopping list, prefilling a meal, AI dishes merged by name, and the completeness check.
 */
@RunWith(AndroidJUnit4::class)
class MealRulesTest {
    /**
     * TestBackend.stub is touched before freshApp runs, so the stub object exists first.
     */
    private val app = TestBackend.stub.let { freshApp() }
    private val family = app.familyRepository
    private val dishes = app.dishRepository
    private val orders = app.orderRepository
    /**
     * This is a process-wide instance shared across tests, which is why household clears it.
     */
    private val draft = NewOrderRepository.instance
    private lateinit var user: ApiUser
    private lateinit var m1: String
    private lateinit var m2: String
    private lateinit var d1: String
    private lateinit var d2: String

    @Before
    fun household() = runBlocking {
        user = ApiUser()
        user.actFor()
        // Waits until all three repositories report their login sync for this user, so the seeding
        // below starts after them.
        pollUntil("the login syncs") { listOf("FamilyRepo", "DishRepo", "OrderRepo").all { syncsDone(it, user.id) } }
        // Suffixing ids with the user's id keeps them apart from other users' records.
        m1 = "m1_${user.id}"; m2 = "m2_${user.id}"; d1 = "d1_${user.id}"; d2 = "d2_${user.id}"
        family.updateElder(Elder(m1, user.id, "王爷爷", Gender.MALE, 80))
        family.updateElder(Elder(m2, user.id, "李奶奶", Gender.FEMALE, 78))
        dishes.addDish(dish("红烧肉", "猪肉(肉类) 1斤、盐 3g、葱(蔬菜)、鸡蛋(肉类) 2个"), d1)
        // This recipe mixes 两, kg, 克, L and 市斤, and adds items with no amount, so the shopping
        // list must convert and merge them all.
        dishes.addDish(dish("土豆炖肉", "猪肉 2两、土豆(蔬菜) 0.5kg、盐(佐料) 2克、高汤 1.5L、葱、姜 2.5g、冰糖 1市斤"), d2)
        pollUntil("members and recipes") { family.elders.value.size == 2 && dishes.dishes.value.size == 2 }
        // Clears any AI dishes and draft left over from an earlier test.
        draft.cleanupAiChef()
        draft.clearOrder()
    }

    private fun dish(name: String, ingredients: String) = Dish(dishId = name, name = name, taste = "咸鲜",
        type = DishType.WARM_MEAT, ingredients = ingredients.ingredientsString(), recipe = "", comments = "")

    private fun makeMeal() = MakeMealViewModel(family, dishes, orders)

    @Test
    fun shoppingListConvertsUnitsAndMergesSameNamedIngredients() {
        val list = OrderViewModel(family, dishes, orders)
            .generateShoppingList(Order("o", mealType = MealType.LUNCH, dishIds = listOf(d1, d2, "gone")))
        fun row(name: String, amount: String, unit: String, owner: String, category: String) =
            mapOf("name" to name, "amount" to amount, "unit" to unit, "owner" to owner, "category" to category)
        // Worked numbers: 猪肉 1斤 (500g) plus 2两 (100g) gives 600 g. 盐 3g plus 2克 gives 5 g, and it
        // takes 佐料 from the second recipe. 0.5kg gives 500 g, 1.5L gives 1500 ml and 1市斤 gives 500
        // g. 葱 has no amount, so it shows 若干 with 未包含 for each owner.
        assertEquals(listOf(
            row("猪肉", "600", "g", "红烧肉->500g、土豆炖肉->100g", "肉类"),
            row("盐", "5", "g", "红烧肉->3g、土豆炖肉->2g", "佐料"),
            row("葱", "若干", "", "红烧肉->未包含、土豆炖肉->未包含", "蔬菜"),
            row("鸡蛋", "2", "个", "红烧肉->2个", "肉类"),
            row("土豆", "500", "g", "土豆炖肉->500g", "蔬菜"),
            row("高汤", "1500", "ml", "土豆炖肉->1500ml", "其他"),
            row("姜", "2.5", "g", "土豆炖肉->2.5g", "其他"),
            row("冰糖", "500", "g", "土豆炖肉->500g", "其他"),
        ), list)
    }

    @Test
    fun makeMealPrefillsFromTheChosenOrderOrFallsBackToTheLastOne() = runBlocking {
        val dao = app.database.orderDao()
        // These orders are written straight into the DAO, bypassing the repository. Each one
        // includes an id that matches neither a member nor a recipe.
        dao.updateOrder(Order("order_1_${user.id}", user.id, MealType.LUNCH, elderIds = listOf(m1, "gone"), dishIds = listOf(d1, "gone")))
        dao.updateOrder(Order("order_2_${user.id}", user.id, MealType.DINNER, elderIds = listOf(m2), dishIds = listOf(d2)))
        pollUntil("the orders") { orders.orders.value.size == 2 }
        val vm = makeMeal()
        fun shown() = draft.newOrder.value.let { listOf(it.mealType, it.elderIds, it.dishIds) }

        draft.setMealType(MealType.BREAKFAST)
        vm.initialize("order_1_${user.id}")
        // Choosing order 1 overrides the draft's BREAKFAST and drops the gone ids.
        assertEquals(listOf(MealType.LUNCH, listOf(m1), listOf(d1)), shown())

        draft.clearOrder()
        vm.initialize("")
        // With no order chosen, it falls back to order_2, taking its meal type and members but not
        // its dishes.
        assertEquals(listOf(MealType.DINNER, listOf(m2), emptyList<String>()), shown())

        draft.clearOrder()
        draft.setMealType(MealType.SNACK)
        vm.initialize("")
        // A meal type already set in the draft is kept, and nothing else is prefilled.
        assertEquals(listOf(MealType.SNACK, emptyList<String>(), emptyList<String>()), shown())
    }

    @Test
    fun confirmingAiDishesDropsRepeatedNamesReusesRecipesAndStoresTheOrder() = runBlocking {
        val vm = makeMeal()
        draft.setElderIdList(listOf(m1))
        draft.setMealType(MealType.DINNER)
        vm.setupAIChef("红烧肉、冬瓜汤")
        draft.getDishesFromAI()
        vm.setupAIChef("冬瓜汤、凉拌木耳")
        draft.getDishesFromAI()
        val temp = draft.tempDishes.value
        // The second request repeats 冬瓜汤, which is dropped, so three dishes remain in request
        // order.
        assertEquals(listOf("红烧肉", "冬瓜汤", "凉拌木耳"), temp.map { it.name })
        // This selects 红烧肉, which matches an existing recipe, and the AI-made 冬瓜汤.
        draft.setTempDishIdList(temp.take(2).map { it.dishId })

        var incomplete: String? = null
        // The callback receives the missing-items message, so a null here means nothing was
        // missing.
        confirmOrder(vm) { incomplete = it }
        assertNull(incomplete)
        pollUntil("the order to be confirmed") { vm.workState.value !is WorkState.Loading && vm.workState.value != WorkState.Idle }
        assertEquals(WorkState.Success("本次用餐记录添加成功！"), vm.workState.value)

        pollUntil("the order and the new recipe") { orders.orders.value.size == 1 && dishes.getDishByName("冬瓜汤") != null }
        val soup = dishes.getDishByName("冬瓜汤")!!
        // 冬瓜汤 is stored as a recipe under a new id, not the temporary one. 红烧肉 reuses d1, so the
        // recipe list holds three names.
        assertNotEquals(temp[1].dishId, soup.dishId)
        assertEquals(listOf("冬瓜汤", "土豆炖肉", "红烧肉"), dishes.dishes.value.map { it.name }.sorted())
        val order = orders.orders.value.single()
        assertEquals(listOf(MealType.DINNER, listOf(m1), listOf(d1, soup.dishId)), listOf(order.mealType, order.elderIds, order.dishIds))
        // The order synced to the stub carries the same dish ids in the same order.
        assertEquals(listOf(d1, soup.dishId), user.server("order").getValue(order.orderId)["dish_ids"].asJsonArray.map { it.asString })
        // Confirming raises 红烧肉's favorite level to 1.
        pollUntil("红烧肉 to be liked") { dishes.getDishById(d1)!!.favoriteLevel == 1 }
        // After success, the draft is back to UNKNOWN with empty lists, and the AI dishes are
        // cleared.
        assertEquals(listOf(MealType.UNKNOWN, emptyList<String>(), emptyList<String>()),
            draft.newOrder.value.let { listOf(it.mealType, it.elderIds, it.dishIds) })
        assertTrue(draft.tempDishes.value.isEmpty())
    }

    @Test
    fun incompleteMealListsEveryMissingItemAndSubmitsNothing() = runBlocking {
        val vm = makeMeal()
        val messages = mutableListOf<String>()
        draft.setElderIdList(listOf(m1))
        vm.setupAIChef("冬瓜汤")
        draft.getDishesFromAI()
        // First attempt: a member is chosen and AI dishes exist, but no meal type or chosen dish,
        // so both of those gaps are listed.
        confirmOrder(vm) { messages += it }

        draft.clearOrder()
        // Second attempt: a member id unknown to the family counts as no member chosen.
        draft.setElderIdList(listOf("member_deleted_elsewhere"))
        draft.setMealType(MealType.LUNCH)
        draft.setDishIdList(listOf(d1))
        confirmOrder(vm) { messages += it }

        // Each message starts with 请选择: followed by one indented ->item line per missing item,
        // ending in a newline.
        assertEquals(listOf("请选择:\n  ->餐品类别\n  ->至少一个餐品\n", "请选择:\n  ->至少一个用餐人员\n"), messages)
        // The Idle state and an empty order table show that neither attempt submitted anything.
        assertEquals(WorkState.Idle, vm.workState.value)
        assertTrue(app.database.orderDao().getAllOrdersInfo(user.id).isEmpty())
    }
}
