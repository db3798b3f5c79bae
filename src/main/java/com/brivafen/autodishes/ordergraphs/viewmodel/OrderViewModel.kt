/*
 * Keeps a filtered, searched and time-sorted copy of the repository's orders for display, and
 * builds a merged shopping list from one order's dishes. A collector started in init recomputes
 * the list each time orderRepo.orders emits. The setters write their criterion flow and then
 * recompute synchronously. The three criterion flows are public and mutable, so writing their
 * values directly does not refresh the list; only the setters and new order emissions do. Deleting
 * and syncing run in coroutines that set workState to Loading and then back to Idle.
 */
package com.brivafen.autodishes.ordergraphs.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.brivafen.autodishes.data.SortOrder
import com.brivafen.autodishes.data.WorkState
import com.brivafen.autodishes.dishgraphs.data.Dish
import com.brivafen.autodishes.dishgraphs.data.DishRepository
import com.brivafen.autodishes.dishgraphs.data.IngredientCategory
import com.brivafen.autodishes.dishgraphs.data.getDisplayName
import com.brivafen.autodishes.familygraphs.data.Elder
import com.brivafen.autodishes.familygraphs.data.FamilyRepository
import com.brivafen.autodishes.ordergraphs.data.MealType
import com.brivafen.autodishes.ordergraphs.data.Order
import com.brivafen.autodishes.ordergraphs.data.OrderRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch
import java.util.Locale

/**
 * 订单管理ViewModel
 * 负责处理订单列表的筛选、排序、搜索和同步操作
 *
 * @property familyRepo 家庭仓库
 * @property dishRepo 菜品仓库
 * @property orderRepo 订单仓库
 */
class OrderViewModel(
    private val familyRepo: FamilyRepository,
    private val dishRepo: DishRepository,
    private val orderRepo: OrderRepository
) : ViewModel() {

    // region -------------------------------数据与状态流-------------------------------

    /**
     * 工作状态流
     * 用于表示订单操作的进度状态
     */
    private val _workState = MutableStateFlow<WorkState>(WorkState.Idle)
    /**
     * Becomes Loading only inside the coroutines of removeOrderById and refreshOrderList, and is
     * reset to Idle when each one finishes.
     */
    val workState: StateFlow<WorkState> = _workState.asStateFlow()

    /**
     * 当前过滤类型
     * 用于筛选不同餐别的订单
     */
    var currentFilterType = MutableStateFlow(MealType.UNKNOWN)

    /**
     * 当前排序方式
     * 默认为降序排列
     */
    var currentSortType = MutableStateFlow(SortOrder.DESC)

    /**
     * 搜索关键词
     * 用于按老人名或菜品名筛选订单
     */
    var searchKeyword = MutableStateFlow("")

    /**
     * 当前订单列表
     * 经过筛选和排序后的最终展示列表
     */
    private val _currentOrderList = MutableStateFlow<List<Order>>(emptyList())
    val currentOrderList: StateFlow<List<Order>> = _currentOrderList.asStateFlow()

    // endregion

    // region --------------------------------初始化-------------------------------

    init {
        // 监听原始订单数据变化，自动刷新列表
        viewModelScope.launch {
            // refreshList reads the criteria current at each emission, so new order data always
            // appears with whatever filter, search and sort are set at that moment.
            orderRepo.orders.collect {
                refreshList()
            }
        }
    }

    // endregion

    // region --------------------------------过滤列表-------------------------------

    /**
     * 刷新列表
     * 根据当前过滤器、搜索关键词和排序方式更新列表
     */
    private fun refreshList() {
        val rawOrders = orderRepo.orders.value
        // Applies three stages in order: meal-type filter, keyword search, then sort by mealTime.
        // The sort is ascending only for SortOrder.ASC; every other value sorts descending.
        _currentOrderList.value = rawOrders.filter {
            // MealType.UNKNOWN stands for "no filter", so every meal type passes.
            if (currentFilterType.value == MealType.UNKNOWN) true // 全部
            else it.mealType == currentFilterType.value // 按具体类型筛选
        }.let { orders ->
            if (searchKeyword.value.isNotBlank()) {
                // Both the keyword and the names are lowercased with Locale.ROOT, making this a
                // case-insensitive substring match. The keyword is not trimmed, so "  x" searches
                // with its spaces. A keyword made only of whitespace skips the search stage
                // entirely.
                val search = searchKeyword.value.lowercase(Locale.ROOT)
                // An elder or dish id that no longer resolves counts as no match rather than
                // failing. Dish names are looked up only when no elder name matched.
                orders.filter { order ->
                    // 搜索老人名字
                    val hasElder = order.elderIds.any { elderId ->
                        getElderById(elderId)?.name?.lowercase(Locale.ROOT)?.contains(search) == true
                    }
                    // 搜索菜品名字
                    val hasDish = hasElder || order.dishIds.any { dishId ->
                        dishRepo.getDishById(dishId)?.name?.lowercase(Locale.ROOT)?.contains(search) == true
                    }
                    hasElder || hasDish
                }
            } else {
                orders
            }
        }.let { if (currentSortType.value == SortOrder.ASC) it.sortedBy { od -> od.mealTime } else it.sortedByDescending { od -> od.mealTime } }
    }

    /**
     * 搜索订单
     * @param keyword 搜索关键词（老人名或菜品名）
     */
    fun search(keyword: String) {
        // The criterion is stored before refreshList runs, because refreshList reads it back from
        // the flow.
        this.searchKeyword.value = keyword
        refreshList()
    }

    /**
     * 设置过滤器
     * @param filter 餐别类型
     */
    fun setFilter(filter: MealType) {
        this.currentFilterType.value = filter
        refreshList()
    }

    /**
     * 清除过滤和搜索条件
     * 完全恢复所有订单
     */
    fun clearFilterAndSearch() {
        // Resets search and meal type but leaves the current sort order as it is.
        this.searchKeyword.value = ""
        this.currentFilterType.value = MealType.UNKNOWN
        refreshList()
    }

    /**
     * 设置排序方式
     * @param sort 排序类型（时间升序/降序）
     */
    fun setSortType(sort: SortOrder) {
        this.currentSortType.value = sort
        refreshList()
    }

    /**
     * 根据ID删除订单
     * 本地删除成功后再与服务器同步
     * @param orderId 要删除的订单ID
     */
    fun removeOrderById(orderId: String) {
        // NonCancellable keeps the delete and sync running after viewModelScope is cancelled. The
        // server sync runs only when removeOrder reports success, while workState returns to Idle
        // either way.
        viewModelScope.launch(NonCancellable) { // outlives the detail screen, which pops at once
            _workState.value = WorkState.Loading
            if (orderRepo.removeOrder(orderId))
                orderRepo.syncOrderWithServer()
            _workState.value = WorkState.Idle
        }
    }

    // endregion

    // region --------------------------------名字列表-------------------------------

    /**
     * 根据老人ID列表获取姓名列表
     * @param elderIds 老人ID列表
     * @return 老人姓名列表
     */
    fun getElderNameList(elderIds: List<String>): List<String> {
        // Ids with no matching elder are dropped, so the result can be shorter than the input and
        // its positions need not match elderIds.
        return elderIds.mapNotNull { id -> familyRepo.getElderById(id)?.name }
    }

    /**
     * 根据菜品ID列表获取菜品名称列表
     * @param dishIds 菜品ID列表
     * @return 菜品名称列表
     */
    fun getDishNameList(dishIds: List<String>): List<String> {
        // Unknown dish ids are dropped in the same way, so names and ids are not index-aligned.
        return dishIds.mapNotNull { id -> dishRepo.getDishById(id)?.name }
    }

    // endregion

    // region --------------------------------单体获取-------------------------------

    /**
     * 根据ID获取订单
     * @param id 订单ID
     * @return 订单对象，不存在则返回null
     */
    fun getOrderById(id: String): Order? {
        return orderRepo.getOrderById(id)
    }

    /**
     * 根据ID获取老人信息
     * @param elderId 老人ID
     * @return 老人对象，不存在则返回null
     */
    fun getElderById(elderId: String): Elder? {
        return familyRepo.getElderById(elderId)
    }

    /**
     * 根据ID获取菜品信息
     * @param id 菜品ID
     * @return 菜品对象，不存在则返回null
     */
    fun getDishById(id: String): Dish? {
        return dishRepo.getDishById(id)
    }

    // endregion

    // region -------------------------------同步与生成-------------------------------

    /**
     * 同步订单信息
     * 从服务器同步最新的订单数据
     */
    fun refreshOrderList() {
        viewModelScope.launch {
            _workState.value = WorkState.Loading
            // Loading covers the whole sync call, since syncOrderWithServer is awaited before Idle
            // is set.
            orderRepo.syncOrderWithServer()
            _workState.value = WorkState.Idle
        }
    }

    /**
     * 根据订单中的菜品生成采购清单
     * 同名食材合并，数量换算为基础单位后累加
     */
    fun generateShoppingList(currentOrder: Order): List<Map<String, String>> {
        // Holds the running record for one ingredient name. The unit, the category seed and the
        // first owner entry come from the first dish that lists it. owner grows by one
        // "、dish->amount" entry per occurrence.
        data class Amount(
            var totalAmount: Double,
            var standardUnit: String,
            var owner: String,
            var category: IngredientCategory
        )

        /** ---------------------------------- 步骤 A：提取订单中的菜品 ---------------------------------- */
        val dishList = currentOrder.dishIds.mapNotNull { getDishById(it) }

        // 单位换算字典：将所有的重量和体积归一化为基础单位 (g 或 ml)
        val unitConvrtMap = mapOf(
            "g" to Pair(1.0, "g"), "kg" to Pair(1000.0, "g"),
            "ml" to Pair(1.0, "ml"), "L" to Pair(1000.0, "ml"),
            "克" to Pair(1.0, "g"), "千克" to Pair(1000.0, "g"), "斤" to Pair(500.0, "g"), "市斤" to Pair(500.0, "g"), "两" to Pair(50.0, "g"),
            "升" to Pair(1000.0, "ml"), "毫升" to Pair(1.0, "ml")
        )

        // 用 map 来累加，key 为“食材名字”，value 为累加好的 Amount
        val shoppingMap = LinkedHashMap<String, Amount>()

        /** ---------------------------------- 步骤 B：归并同名食材 ---------------------------------- */
        for (dish in dishList) {
            for (ingred in dish.ingredients) {
                // 转换食材数值与单位
                val baseAmount = ingred.amount * (unitConvrtMap[ingred.unit]?.first ?: 1.0)
                val baseUnit = unitConvrtMap[ingred.unit]?.second ?: ingred.unit
                // Every entry starts with the separator 、, and the first one is dropped later. An
                // amount of 0 is labelled 未包含 instead of showing a number.
                val addition = if (ingred.amount == 0.0) "、${dish.name}->未包含" else "、${dish.name}->${formattedAmount(baseAmount)}$baseUnit"
                // Merging uses the exact ingredient name as the key, so names that differ only in
                // spacing or spelling stay separate entries.
                if (shoppingMap.containsKey(ingred.name)) {
                    // 归并：直接叠加
                    val record = shoppingMap[ingred.name]!!
                    // The base amount is added to the total with no check of the stored unit.
                    record.totalAmount += baseAmount
                    if (!record.standardUnit.isBlank()) { /* 最好不要跨单位，或者这里可以改成累加字符串的逻辑 */ }
                    record.owner += addition
                    // 归并非 OTHER 的分类
                    if (record.category == IngredientCategory.OTHER) record.category = ingred.category
                } else {
                    // 初始化：如果没见过这个食材，就新建一个档案
                    shoppingMap[ingred.name] = Amount(baseAmount, baseUnit, addition, ingred.category)
                }
            }
        }

        /** ---------------------------------- 步骤 C：格式化并返回给 UI 渲染 ---------------------------------- */
        val formattedList = mutableListOf<Map<String, String>>()
        // LinkedHashMap iteration yields ingredients in the order they were first met across the
        // order's dishes.
        for ((name, record) in shoppingMap) {
            // The leading 、 is dropped. For example, "、甲->500g、乙->未包含" becomes
            // "甲->500g、乙->未包含".
            val owner = record.owner.removePrefix("、")
            // Each row is a map with five string keys: name, amount, unit, owner and category. A
            // total of 0.0 is shown as 若干 by formattedAmount.
            formattedList.add(mapOf(
                "name" to name,
                "amount" to formattedAmount(record.totalAmount),
                "unit" to record.standardUnit,
                "owner" to owner,
                "category" to record.category.getDisplayName()
            ))
        }
        return formattedList
    }

    /**
     * 格式化amount
     * 将amount转化为数字字符串，为0时返回“若干”
     */
    private fun formattedAmount(amount: Double): String {
        // A zero amount gives 若干. Whole numbers lose their decimal part, so 750.0 becomes "750".
        // Any other value uses Double.toString, so 0.25 stays "0.25".
        return when {
            amount == 0.0 -> "若干"
            // Comparing against the Long round-trip detects a zero fractional part. Values beyond
            // the Long range clamp on conversion, fail this test and fall through to toString.
            amount == amount.toLong().toDouble() -> amount.toLong().toString()
            else -> amount.toString()
        }
    }

    // endregion
}
