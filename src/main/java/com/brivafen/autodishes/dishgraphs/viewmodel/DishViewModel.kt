/*
 * Builds the dish list a screen shows and handles edits to dishes. The list comes from one of two
 * sources: the saved dishes in DishRepository, or the temporary dishes in NewOrderRepository.
 * refreshList picks that source from useTempDishes, filters it by the search keyword and sorts it
 * by the current sort state. Changes in either repository reach refreshList through the collectors
 * in init. Search, sort and source changes call refreshList directly. Add, remove and update set
 * workState to Loading, sync with the server, then set it back to Idle. Dish selections are stored
 * in NewOrderRepository, not here.
 */
package com.brivafen.autodishes.dishgraphs.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.brivafen.autodishes.data.DishSortType
import com.brivafen.autodishes.data.SortOrder
import com.brivafen.autodishes.data.WorkState
import com.brivafen.autodishes.dishgraphs.data.Dish
import com.brivafen.autodishes.dishgraphs.data.ingredientsString
import com.brivafen.autodishes.dishgraphs.data.DishRepository
import com.brivafen.autodishes.ordergraphs.data.NewOrderRepository
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class DishViewModel(
    private val dishRepository: DishRepository
) : ViewModel() {
    private val newOrderRepository = NewOrderRepository.instance

    /**
     * Nothing observes this plain flag, so each setter calls refreshList after changing it. It
     * also picks the target for selection, refresh and emptiness checks.
     */
    private var useTempDishes = false

    private val _workState = MutableStateFlow<WorkState>(WorkState.Idle)
    val workState: StateFlow<WorkState> = _workState.asStateFlow()

    private var currentSortType: DishSortType = DishSortType.NAME
    private var currentSortOrder: SortOrder = SortOrder.ASC
    /**
     * This mirrors the two private fields above. Only toggleSortType updates it, so it stays in
     * step with them.
     */
    val currentSortState = MutableStateFlow(Pair(currentSortType, currentSortOrder))

    /**
     * Setting this value directly does not rebuild the list. Go through search or clearSearch
     * instead.
     */
    var searchKeyword = MutableStateFlow("")

    private val _currentDishList = MutableStateFlow<List<Dish>>(emptyList())
    val currentDishList = _currentDishList.asStateFlow()

    init {
        // Rebuild the visible list whenever either dish source changes
        viewModelScope.launch {
            dishRepository.dishes.collect { _ ->
                refreshList()
            }
        }
        viewModelScope.launch {
            newOrderRepository.tempDishes.collect { _ ->
                refreshList()
            }
        }
    }

    private fun refreshList() {
        val sourceDishes =
            if (useTempDishes) newOrderRepository.tempDishes.value else dishRepository.dishes.value
        // A blank keyword such as "  " skips filtering. Otherwise the match ignores case: "Tom"
        // keeps "Tomato Soup" and any dish whose ingredient string contains "tom".
        val searchedDishes = if (searchKeyword.value.isNotBlank()) {
            val keyword = searchKeyword.value.lowercase()
            sourceDishes.filter { dish ->
                dish.name.lowercase().contains(keyword) ||
                        dish.ingredients.ingredientsString().lowercase().contains(keyword)
            }
        } else {
            sourceDishes
        }
        val comparator = currentSortType.comparator
        val sortedDishes = if (currentSortOrder == SortOrder.ASC) {
            searchedDishes.sortedWith(comparator)
        } else {
            // Descending order reverses the comparator instead of the sorted result. Because
            // sortedWith is stable, dishes that compare equal keep their source order either way.
            searchedDishes.sortedWith(comparator.reversed())
        }
        _currentDishList.value = sortedDishes
    }

    fun search(keyword: String) {
        searchKeyword.value = keyword
        refreshList()
    }

    fun clearSearch() {
        searchKeyword.value = ""
        refreshList()
    }

    fun toggleSortType(sortType: DishSortType) {
        // Starting from NAME ascending, choosing NAME again gives NAME descending. Choosing a
        // different type switches to it and resets the order to ascending.
        if (currentSortType == sortType) {
            currentSortOrder = currentSortOrder.toggle()
        } else {
            currentSortType = sortType
            currentSortOrder = SortOrder.ASC
        }
        currentSortState.value = Pair(currentSortType, currentSortOrder)
        refreshList()
    }

    fun addDish(dish: Dish) {
        viewModelScope.launch(NonCancellable) { // outlives the closing screen, so the sync is not cancelled
            _workState.value = WorkState.Loading
            val dishAdded = dishRepository.addDish(dish)
            // The sync runs only when the repository reports that the dish was added. workState
            // returns to Idle in both cases.
            if (dishAdded) {
                dishRepository.syncDishWithServer()
            }
            _workState.value = WorkState.Idle
        }
    }

    fun removeDishById(id: String) {
        viewModelScope.launch(NonCancellable) {
            _workState.value = WorkState.Loading
            val dishRemoved = dishRepository.removeDishById(id)
            if (dishRemoved) {
                dishRepository.syncDishWithServer()
            }
            _workState.value = WorkState.Idle
        }
    }

    fun updateDish(updatedDish: Dish) {
        viewModelScope.launch(NonCancellable) {
            _workState.value = WorkState.Loading
            // Unlike add and remove, update syncs without checking a result.
            dishRepository.updateDish(updatedDish)
            dishRepository.syncDishWithServer()
            _workState.value = WorkState.Idle
        }
    }

    fun getDishById(id: String): Dish? {
        // Saved dishes are checked first, so an id found in both sources returns the saved dish.
        return dishRepository.getDishById(id) ?: newOrderRepository.getTempDishById(id)
    }

    fun like(id: String, delta: Int = 1) {
        viewModelScope.launch {
            dishRepository.like(id, delta)
        }
    }

    /**
     * The getter and setter use the temporary id list in temp mode and the new order's dishIds
     * otherwise. The setter removes duplicates before storing.
     */
    var dishSelectionList: List<String>
        get() = if (useTempDishes)
                newOrderRepository.tempDishIdList.value
            else
                newOrderRepository.newOrder.value.dishIds
        set(value) {
            if (useTempDishes)
                newOrderRepository.setTempDishIdList(value.distinct())
            else
                newOrderRepository.setDishIdList(value.distinct())
        }

    fun isDishSelected(dishId: String): Boolean {
        return dishId in dishSelectionList
    }

    // isSelected is the current state: a selected dish gets removed, otherwise it gets added
    fun changeDishSelection(dishId: String, isSelected: Boolean = false) {
        // Starting from [a, b]: ("b", true) gives [a], and ("c") gives [a, b, c]. ("a") with the
        // default false gives [a, b, a], which distinct reduces to [a, b].
        dishSelectionList = (if (isSelected) dishSelectionList - dishId else dishSelectionList + dishId).distinct()
    }

    fun refreshDishList() {
        viewModelScope.launch {
            _workState.value = WorkState.Loading
            if (useTempDishes) {
                // The new temporary dishes arrive through the tempDishes collector set up in init,
                // which rebuilds the visible list.
                newOrderRepository.getDishesFromAI()
            } else {
                dishRepository.syncDishWithServer()
            }
            _workState.value = WorkState.Idle
        }
    }

    fun initializeDishList() {
        if (useTempDishes) {
            // This runs only in temp mode. It loads when the list is empty or a user prompt
            // exists, and does nothing while another load is still in progress.
            if ((isDishListEmpty() || newOrderRepository.hasUserPrompt) &&
                _workState.value != WorkState.Loading) {
                refreshDishList()
            }
        }
    }

    fun setUseTempDishes(useTemp: Boolean) {
        useTempDishes = useTemp
        refreshList()
    }

    fun setUseTempDishes(dishId: String) {
        // Temp mode is on only when the id matches a temporary dish. Otherwise the saved list is
        // used.
        useTempDishes = newOrderRepository.tempDishes.value.find { it.dishId == dishId } != null
        refreshList()
    }

    fun isDishListEmpty(): Boolean {
        return if (useTempDishes) newOrderRepository.tempDishes.value.isEmpty() else dishRepository.dishes.value.isEmpty()
    }
}
