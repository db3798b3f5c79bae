/*
 * Checks each repository's sync against the backend stub under Robolectric, with a fresh database
 * for each test. A test pushes records as another device of a new ApiUser and plants local rows
 * through the DAO. It then hands the user to the app with actFor, which starts the login sync, and
 * pollUntil with syncsDone waits for that pull to end before any local edit. After that it edits,
 * adds and removes through the repository, runs the sync explicitly, and compares the stub's
 * records with the local rows.
 */
package com.brivafen.autodishes

import android.os.Looper
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.brivafen.autodishes.data.SyncStatus
import com.brivafen.autodishes.dishgraphs.data.Dish
import com.brivafen.autodishes.dishgraphs.data.DishType
import com.brivafen.autodishes.dishgraphs.data.Ingredient
import com.brivafen.autodishes.dishgraphs.data.IngredientCategory
import com.brivafen.autodishes.familygraphs.data.Elder
import com.brivafen.autodishes.familygraphs.data.Gender
import com.brivafen.autodishes.ordergraphs.data.MealType
import com.brivafen.autodishes.ordergraphs.data.Order
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/** Polls [condition], letting the main looper (view-model coroutines) run in between. */
fun pollUntil(what: String, timeoutMillis: Long = 15_000, condition: () -> Boolean) {
    // The deadline is checked only while the condition is false, so a condition that already holds
    // returns at once.
    val end = System.currentTimeMillis() + timeoutMillis
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "Timed out waiting for $what" }
        // Robolectric's main looper does not run by itself; idling it lets queued main-thread
        // work, such as view-model coroutines, move forward.
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
}

/**
 * True once every sync that repositories of [tag] (FamilyRepo, DishRepo, OrderRepo) started for
 * [userId] has finished its pull. Every repository of every earlier test still listens to the
 * profile and syncs on login, so local edits wait for these to end.
 */
fun syncsDone(tag: String, userId: Int): Boolean {
    val logs = ShadowLog.getLogsForTag(tag).map { it.msg }
    // The message must end with this exact id, so "user: 12" is not counted for user 1.
    val started = logs.count { it.startsWith("准备同步") && it.endsWith("user: $userId") }
    // started > 0 keeps an empty log from counting as done; with two syncs started and one pull
    // finished, the result is still false.
    return started > 0 && started == logs.count { it.startsWith("完成拉取") && it.endsWith("user: $userId") }
}

/**
 * Each repository's sync against the backend replacement: records the device lacks (or holds older)
 * are pulled and stored SYNCED; local changes are pushed and marked SYNCED with the server's time
 * (a device clock running ahead shows it); deletions reach the server and the rows are then cleaned.
 */
@RunWith(AndroidJUnit4::class)
class SyncRulesTest {
    /**
     * Touching the stub first sets the base-URL property before the app is fetched, and freshApp
     * gives this test its own database.
     */
    private val app = TestBackend.stub.let { freshApp() }
    /**
     * A device time far ahead of the server's, used to show that a push replaces it with the
     * server time.
     */
    private val ahead = "2099-01-01 00:00:00"
    /**
     * A time old enough that the server copies of the same records are expected to win over local
     * rows that carry it.
     */
    private val old = "2020-01-01 00:00:00"

    private fun elderJson(id: String, name: String) = """{"elder_id":"$id","name":"$name","gender":"MALE","age":80,
        "allergens":["花生"],"diseases":[],"dietary_restriction":[],"taste_preferences":["清淡"],
        "is_deleted":false,"updated_at":"","created_at":""}"""

    @Test
    fun familySyncPullsNewerPushesWithServerTimeAndCleansDeleted() = runBlocking {
        val user = ApiUser()
        val dao = app.database.elderDao()
        // Ids carry the user id, so records from different tests never collide in the shared stub.
        user.push("elder", elderJson("e1_${user.id}", "李爷爷"), elderJson("e2_${user.id}", "张奶奶"))
        // e2 exists locally, SYNCED but older, so the pull must overwrite its name; e3 exists only
        // on the device and must survive the pull.
        dao.updateElder(Elder("e2_${user.id}", user.id, "张奶奶(旧)", Gender.FEMALE, 70,
            syncStatus = SyncStatus.SYNCED, updatedAt = old))
        dao.updateElder(Elder("e3_${user.id}", user.id, "只在本机", Gender.MALE, 60,
            syncStatus = SyncStatus.SYNCED, updatedAt = old))
        val repo = app.familyRepository
        user.actFor()
        // Three rows means e1 was pulled, e2 was replaced rather than duplicated, and e3 was kept.
        pollUntil("the login sync to pull the members") {
            repo.elders.value.size == 3 && syncsDone("FamilyRepo", user.id)
        }
        val pulled = repo.getElderById("e1_${user.id}")!!
        // List fields come through as lists, and userId is filled in from the logged-in user.
        assertEquals(listOf("李爷爷", SyncStatus.SYNCED, user.id, listOf("花生"), listOf("清淡")),
            listOf(pulled.name, pulled.syncStatus, pulled.userId, pulled.allergens, pulled.tastePreferences))
        assertEquals("张奶奶", repo.getElderById("e2_${user.id}")!!.name)
        assertEquals("只在本机", repo.getElderById("e3_${user.id}")!!.name)

        // A new member stamped with the 2099 time and a removal, both sent by the explicit sync
        // below.
        repo.updateElder(Elder("e4_${user.id}", user.id, "赵阿姨", Gender.FEMALE, 72, updatedAt = ahead))
        assertTrue(repo.removeElder("e1_${user.id}"))
        repo.syncElderWithServer()

        val server = user.server("elder")
        val pushed = dao.getElderById("e4_${user.id}")!!
        assertEquals("赵阿姨", server.getValue("e4_${user.id}")["name"].asString)
        assertEquals(SyncStatus.SYNCED, pushed.syncStatus)
        assertEquals(server.getValue("e4_${user.id}")["updated_at"].asString, pushed.updatedAt)
        // The pushed row now holds the server's updated_at, so the 2099 device time is gone.
        assertNotEquals(ahead, pushed.updatedAt)
        assertTrue(server.getValue("e1_${user.id}")["is_deleted"].asBoolean)
        // Once the server has the deletion, the local row is removed, not just flagged.
        assertNull(dao.getElderById("e1_${user.id}"))
    }

    @Test
    fun dishSyncCarriesIngredientsTextBothWaysAndCleansDeleted() = runBlocking {
        val user = ApiUser()
        val dao = app.database.dishDao()
        val id = "d1_${user.id}"
        user.push("dish", """{"dish_id":"$id","name":"番茄炒蛋","taste":"酸甜","dish_type":"WARM_VEGGIE",
            "cuisine":"FAMILY","ingredients":"西红柿(蔬菜) 200g、鸡蛋(肉类) 2个","recipe":"炒","favorite_level":3,
            "comments":"","is_deleted":false,"updated_at":"","created_at":""}""")
        val repo = app.dishRepository
        user.actFor()
        pollUntil("the login sync to pull the dish") { repo.getDishById(id) != null && syncsDone("DishRepo", user.id) }
        val pulled = repo.getDishById(id)!!
        // The server sends ingredients as one text, and the pull parses it into Ingredient objects
        // in their original order.
        assertEquals(listOf(Ingredient("西红柿", IngredientCategory.VEGETABLE, 200.0, "g"),
            Ingredient("鸡蛋", IngredientCategory.MEAT, 2.0, "个")), pulled.ingredients)
        assertEquals(listOf(3, SyncStatus.SYNCED, user.id), listOf(pulled.favoriteLevel, pulled.syncStatus, pulled.userId))

        repo.updateDish(pulled.copy(name = "番茄炒蛋(少盐)",
            ingredients = pulled.ingredients + Ingredient("盐", IngredientCategory.SEASONING, 1.5, "g"), updatedAt = ahead))
        // addDish gets "new" as the dish's id and the real id as a second argument; the test
        // expects the dish to be listed under that second id.
        assertTrue(repo.addDish(Dish(dishId = "new", name = "拍黄瓜", taste = "酸爽", type = DishType.COLD_VEGGIE,
            ingredients = emptyList(), recipe = "", comments = ""), "d2_${user.id}"))
        pollUntil("the new dish to be listed") { repo.getDishById("d2_${user.id}") != null }
        // The added dish is removed before it has ever synced; the sync must still send it to the
        // server as deleted and then drop the row.
        assertTrue(repo.removeDishById("d2_${user.id}"))
        assertTrue(repo.syncDishWithServer())

        val server = user.server("dish")
        val edited = dao.getDishById(id)!!
        // The pushed text is the list printed back, with the added salt's SEASONING category shown
        // as (佐料) and 1.5 kept as 1.5g.
        assertEquals("西红柿(蔬菜) 200g、鸡蛋(肉类) 2个、盐(佐料) 1.5g", server.getValue(id)["ingredients"].asString)
        assertEquals("番茄炒蛋(少盐)", server.getValue(id)["name"].asString)
        assertEquals(SyncStatus.SYNCED, edited.syncStatus)
        assertEquals(server.getValue(id)["updated_at"].asString, edited.updatedAt)
        assertTrue(server.getValue("d2_${user.id}")["is_deleted"].asBoolean)
        assertNull(dao.getDishById("d2_${user.id}"))
    }

    @Test
    fun orderSyncPullsPushesWithServerTimeAndCleansDeleted() = runBlocking {
        val user = ApiUser()
        val dao = app.database.orderDao()
        val id = "o1_${user.id}"
        user.push("order", """{"order_id":"$id","meal_type":"LUNCH","meal_time":"2024-05-01 04:00:00",
            "elder_ids":["e1","e2"],"dish_ids":["d1"],"is_deleted":false,"updated_at":"","created_at":""}""")
        val repo = app.orderRepository
        user.actFor()
        pollUntil("the login sync to pull the order") { repo.getOrderById(id) != null && syncsDone("OrderRepo", user.id) }
        val pulled = repo.getOrderById(id)!!
        // meal_time is stored exactly as the server sends it, with no zone conversion at this
        // layer.
        assertEquals(listOf(MealType.LUNCH, "2024-05-01 04:00:00", listOf("e1", "e2"), listOf("d1"), SyncStatus.SYNCED, user.id),
            listOf(pulled.mealType, pulled.mealTime, pulled.elderIds, pulled.dishIds, pulled.syncStatus, pulled.userId))

        // o2 is written through the DAO and not the repository, so the sync has to find it in the
        // table.
        dao.updateOrder(Order("o2_${user.id}", user.id, MealType.DINNER, dishIds = listOf("d1"), updatedAt = ahead))
        assertTrue(repo.removeOrder(id))
        assertTrue(repo.syncOrderWithServer())

        val server = user.server("order")
        val pushed = dao.getOrderById("o2_${user.id}")!!
        assertEquals("DINNER", server.getValue("o2_${user.id}")["meal_type"].asString)
        assertEquals(SyncStatus.SYNCED, pushed.syncStatus)
        assertEquals(server.getValue("o2_${user.id}")["updated_at"].asString, pushed.updatedAt)
        assertTrue(server.getValue(id)["is_deleted"].asBoolean)
        assertNull(dao.getOrderById(id))
    }
}
