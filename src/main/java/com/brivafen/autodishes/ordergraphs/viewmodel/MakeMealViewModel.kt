/*
 * Drives the meal-ordering flow. It seeds a shared draft order from an existing or most recent
 * order, lets the screen change the meal type or ask the AI chef, and on confirmation stores and
 * syncs the draft. The draft lives in the NewOrderRepository singleton, so the selected-item
 * getters read its current value each time. confirmOrder first merges the selected temporary
 * dishes into the draft's dish ids. It then saves locally, likes each dish, clears the draft and
 * syncs dishes and orders, reporting progress through workState.
 */
package com.brivafen.autodishes.ordergraphs.viewmodel

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.brivafen.autodishes.data.WorkState
import com.brivafen.autodishes.dishgraphs.data.Dish
import com.brivafen.autodishes.dishgraphs.data.DishRepository
import com.brivafen.autodishes.familygraphs.data.Elder
import com.brivafen.autodishes.familygraphs.data.FamilyRepository
import com.brivafen.autodishes.ordergraphs.data.MealType
import com.brivafen.autodishes.ordergraphs.data.NewOrderRepository
import com.brivafen.autodishes.ordergraphs.data.OrderRepository
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class MakeMealViewModel(
    private val familyRepository: FamilyRepository,
    private val dishRepository: DishRepository,
    private val orderRepository: OrderRepository
) : ViewModel() {

    private val newOrderRepository = NewOrderRepository.instance

    val newOrder = newOrderRepository.newOrder

    private val _workState = MutableStateFlow<WorkState>(WorkState.Idle)
    val workState: StateFlow<WorkState> = _workState.asStateFlow()

    /**
     * When orderId matches no order, this falls back to the last stored order; with no orders at
     * all, the draft is left untouched.
     */
    fun initialize(orderId: String) {
        var order = orderRepository.getOrderById(orderId)

        if (order == null) {
            order = orderRepository.orders.value.lastOrNull()

            if (order == null) {
                return
            }
        }

        val mealType = order.mealType

        val elderIdList = mutableListOf<String>()
        // Elders that the family repository no longer finds are dropped.
        order.elderIds.forEach { id ->
            familyRepository.getElderById(id)?.let {
                elderIdList.add(id)
            }
        }

        // Dishes carry over only when the requested order itself was found, and the draft is
        // cleared first in that case; a fallback order contributes only its meal type and elders.
        val dishIdList = if (order.orderId == orderId) {
            newOrderRepository.clearOrder()
            mutableListOf<String>().apply {
                order.dishIds.forEach { id ->
                    dishRepository.getDishById(id)?.let {
                        add(id)
                    }
                }
            }
        } else {
            emptyList()
        }

        newOrderRepository.initialize(mealType, elderIdList, dishIdList)
    }

    fun setMealType(type: MealType) {
        newOrderRepository.setMealType(type)
    }

    fun confirmOrder() {
        viewModelScope.launch {
            _workState.value = WorkState.Loading

            // This must run before addOrder reads the draft, so that temporary dishes are saved
            // under real dish ids.
            mergeTempDishes()

            val isLocalOrderAdded = orderRepository.addOrder(newOrderRepository.newOrder.value)
            // Nothing was stored, so the draft stays for another try.
            if (!isLocalOrderAdded) {
                _workState.value = WorkState.Error(message = "保存用餐记录失败，\n请重试。")
                return@launch
            }

            newOrderRepository.newOrder.value.dishIds.forEach { dishId ->
                dishRepository.like(dishId)
            }

            // The draft is cleared before syncing, so a failed sync leaves the order stored only
            // locally, as the error message says.
            newOrderRepository.cleanupAiChef()
            newOrderRepository.clearOrder()

            val isDishSync = dishRepository.syncDishWithServer()
            // The && chain short-circuits, so the order sync is skipped when the dish sync fails.
            // isLocalOrderAdded is always true at this point because of the earlier return.
            val isOrderSync = isLocalOrderAdded && isDishSync && orderRepository.syncOrderWithServer()

            if (isOrderSync) {
                _workState.value = WorkState.Success(
                    message = "本次用餐记录添加成功！")
            } else {
                _workState.value = WorkState.Error(
                    message = "上传用餐记录失败，\n" +
                            "请检查网络。\n" +
                            "记录已保存在本地。"
                )
            }
        }
    }

    /**
     * Ids whose elder can't be found are skipped.
     */
    val selectedElderList: List<Elder> get() {
        val elderIds = newOrderRepository.newOrder.value.elderIds
        return elderIds.mapNotNull { familyRepository.getElderById(it) }
    }

    /**
     * Ids whose dish can't be found are skipped.
     */
    val selectedDishList: List<Dish> get() {
        val dishIds = newOrderRepository.newOrder.value.dishIds
        return dishIds.mapNotNull { dishRepository.getDishById(it) }
    }

    /**
     * Only temporary dishes whose ids appear in tempDishIdList count as selected.
     */
    val selectedTempDishList: List<Dish> get() {
        return newOrderRepository.tempDishes.value.filter { dish ->
            dish.dishId in newOrderRepository.tempDishIdList.value
        }
    }

    fun setupAIChef(
        userPrompt: String
    ) {
        newOrderRepository.setupAiChef(
            familyRepository = familyRepository,
            dishRepository = dishRepository,
            orderRepository = orderRepository,
            userPrompt = userPrompt
        )
    }

    /**
     * Each selected temporary dish is added to the draft's dish ids. A stored dish with the same
     * name is reused; otherwise the dish is stored under a newly built id. An id already in the
     * list is not added again.
     */
    private suspend fun mergeTempDishes() {
        val newDishIdList = newOrderRepository.newOrder.value.dishIds.toMutableList()

        Log.d("MakeMealVM", "mergeTempDishes")

        val selectedTempDishes = selectedTempDishList

        Log.d("MakeMealVM", "selectedTempDishes: ${selectedTempDishes.size}")

        selectedTempDishes.forEachIndexed { index, dish ->
            Log.d("MakeMealVM", "Processing : ${dish.name} >>> ${dish.dishId}")

            val existingDish = dishRepository.getDishByName(dish.name)

            Log.d("MakeMealVM", "has existing dish: ${existingDish != null}")

            // For example, if currentTimeMillis returns 5000, the dish at index 1 gets
            // dish_5000_1. The index keeps ids distinct within one pass of the loop.
            val dishId = existingDish?.dishId ?: ("dish_" + System.currentTimeMillis() + "_" + index)

            Log.d("MakeMealVM", "New Dish ID: $dishId")

            if (existingDish == null) {
                Log.d("MakeMealVM", "Add Dish to repo: ${dish.dishId} -> $dishId")
                dishRepository.addDish(dish, dishId)
            }

            if (!newDishIdList.contains(dishId)) {
                Log.d("MakeMealVM", "dishId [$dishId] added to list")
                newDishIdList.add(dishId)
            }
        }

        // The whole dish list is written back in one call after the loop.
        newOrderRepository.setDishIdList(newDishIdList)
    }

}
