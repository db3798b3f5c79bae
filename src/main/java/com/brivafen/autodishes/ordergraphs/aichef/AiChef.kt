/*
 * Asks the remote AI chef service for dish recommendations for the order being built in
 * newOrderRepo, and turns the reply into temporary Dish objects. getAiChefDishes reads the current
 * elders, meal type and selected dishes from the repositories' current values, builds an
 * AiChefRequest from the prompt helpers, and sends it through safeApiCall. refreshCount is sent
 * with every request and rises only after a successful reply, so repeated calls on one instance
 * tell the service how many refreshes came before.
 */
package com.brivafen.autodishes.ordergraphs.aichef

import android.util.Log
import com.brivafen.autodishes.api.ResultWrapper
import com.brivafen.autodishes.api.RetrofitClient
import com.brivafen.autodishes.api.safeApiCall
import com.brivafen.autodishes.dishgraphs.data.Dish
import com.brivafen.autodishes.dishgraphs.data.DishRepository
import com.brivafen.autodishes.dishgraphs.data.getDisplayName as getDishDisplayName
import com.brivafen.autodishes.familygraphs.data.Elder
import com.brivafen.autodishes.familygraphs.data.FamilyRepository
import com.brivafen.autodishes.familygraphs.data.getDisplayName as getFamilyDisplayName
import com.brivafen.autodishes.ordergraphs.api.AiChefRequest
import com.brivafen.autodishes.ordergraphs.data.NewOrderRepository
import com.brivafen.autodishes.ordergraphs.data.OrderRepository
import com.brivafen.autodishes.ordergraphs.data.getDisplayName as getOrderDisplayName
import com.brivafen.autodishes.utils.getUtcTimeHoursAgo

class AiChef (
    private val familyRepo: FamilyRepository,
    private val dishRepo: DishRepository,
    private val orderRepo: OrderRepository,
    private val newOrderRepo: NewOrderRepository,
    private val userPrompt: String,
) {
    /**
     * Starts at 0 per instance and is never reset here; a failed call leaves it unchanged.
     */
    var refreshCount = 0

    /**
     * Returns null when the call fails; on success every dish gets a temporary id instead of a
     * repository id.
     */
    suspend fun getAiChefDishes(): List<Dish>? {
        val elderIds = newOrderRepo.newOrder.value.elderIds
        // Ids with no matching elder are dropped, so elderCount counts only the elders that were
        // found.
        val elders = elderIds.mapNotNull { familyRepo.getElderById(it) }

        val mealType = newOrderRepo.newOrder.value.mealType
        val request = AiChefRequest(
            elderCount = elders.size,
            mealType = mealType.getOrderDisplayName(),
            elderInfo = generateElderPrompt(elders),
            orderHist = generateHistoryPrompt(),
            selectedDishes = generateSelectedDishes(),
            userPrompt = userPrompt,
            refreshCount = refreshCount,
        )

        Log.d("AiChef", "开始获取推荐餐品，刷新次数： $refreshCount")

        // safeApiCall wraps the call, so failures come back as ResultWrapper.Error.
        val result = safeApiCall { RetrofitClient.orderApiService.getAIDishes(request) }
        return when (result) {
            is ResultWrapper.Success -> {
                val dishes = result.data
                Log.d("AiChef", "AI菜品推荐获取成功。 模型返回${dishes.dishList.size}道菜品。 ")
                // Incremented before mapping, so the next request reports one more refresh than
                // this one.
                refreshCount++
                dishes.dishList.mapIndexed { index, dishDto ->
                    Dish(0, dishDto).copy(
                        dishId = "TEMP_DISH_${System.currentTimeMillis()}_${index + 1}"
                    )
                }
            }
            is ResultWrapper.Error -> {
                Log.e("AiChef", "AI菜品推荐获取失败。 错误码: ${result.apiError.statusCode}, 错误信息: ${result.apiError.message}")
                null
            }
        }
    }

    /**
     * Lists each order from the last reviewHistoryLength hours (48 by default) as one line, with
     * lines joined by newlines.
     */
    private fun generateHistoryPrompt(
        reviewHistoryLength: Int = 48,
    ) : String {
        val startTime = getUtcTimeHoursAgo(reviewHistoryLength)
        // mealTime is compared to startTime by natural ordering, so both must use the same
        // sortable format.
        val historyOrders = orderRepo.orders.value.filter { it.mealTime > startTime }
        Log.d("AiChef", "${historyOrders.size} orders collected from the past $reviewHistoryLength hours.")
        return historyOrders.joinToString("\n") { order ->
            val time = order.mealTime.split(" ")[0]
            val mealType = order.mealType.getOrderDisplayName()
            // Ids with no matching dish are skipped rather than failing the prompt.
            val dishes = order.dishIds.mapNotNull { dishRepo.getDishById(it) }
            val dishPrompt = generateDishPrompt(dishes)
            "在${time}的${mealType}吃了：$dishPrompt"
        }
    }

    /**
     * Gives one line per elder, numbered from 1, with each empty list written as "无".
     */
    private fun generateElderPrompt(
        elders: List<Elder>
    ): String {
        // After building each string, every newline and space is removed; this strips the template
        // indentation but also any spaces inside values.
        return elders.mapIndexed { index, elder ->
            val gender = elder.gender.getFamilyDisplayName()
            val age = elder.age
            val allergen = elder.allergens.joinToString("、").ifBlank { "无" }
            val taste = elder.tastePreferences.joinToString("、").ifBlank { "无" }
            val diseases = elder.diseases.joinToString("、").ifBlank { "无" }
            val taboo = elder.dietaryRestrictions.joinToString("、").ifBlank { "无" }
            """ 用餐者${index + 1}，
            性别${gender}，
            年龄：${age}岁，
            过敏物：${allergen}，
            疾病：${diseases}，
            忌口：${taboo}，
            口味偏好：${taste}；
            """.replace("\n", "").replace(" ", "")
        }.joinToString("\n")
    }

    /**
     * Entries are joined with no separator because each one already ends in "、", so two dishes
     * give "A口味B：名1、C口味D：名2、".
     */
    private fun generateDishPrompt(
        dishes: List<Dish>
    ): String {
        return dishes.map { dish ->
            val cuisine = dish.cuisine.getDishDisplayName()
            val taste = dish.taste
            val type = dish.type.getDishDisplayName()
            val name = dish.name
            """
            $cuisine
            ${taste}口味
            $type：
            $name、
            """.replace("\n", "").replace(" ", "")
        }.joinToString("")
    }

    private fun generateSelectedDishes(): String {
        val tempDishes = newOrderRepo.tempDishes.value
        val selectedDishIds = newOrderRepo.newOrder.value.dishIds
        val selectedDishes = selectedDishIds.mapNotNull { dishRepo.getDishById(it) }
        // Only temp dishes whose ids appear in tempDishIdList count as selected.
        val selectedTempDishes = tempDishes.filter { newOrderRepo.tempDishIdList.value.contains(it.dishId) }
        val selectedDishesPrompt = generateDishPrompt(selectedDishes)
        val selectedTempDishesPrompt = generateDishPrompt(selectedTempDishes)
        // Repository dishes come first, then the selected temp dishes, with no separator between
        // the two parts.
        return (selectedDishesPrompt + selectedTempDishesPrompt)
    }

}
