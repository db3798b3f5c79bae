/*
 * Keeps the on-screen elder list, filtered by a name keyword and sorted by a chosen field and
 * direction, plus the elder selection held in the shared new-order repository. The init collector
 * rebuilds the shown list each time the repository's elders change, and the search and sort calls
 * rebuild it directly. Add, update and remove write through the repository and then sync with the
 * server, with workState set to Loading meanwhile.
 */
package com.brivafen.autodishes.familygraphs.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.brivafen.autodishes.api.TokenManager
import com.brivafen.autodishes.api.UserProfile
import com.brivafen.autodishes.data.SortOrder
import com.brivafen.autodishes.data.SortType
import com.brivafen.autodishes.data.WorkState
import com.brivafen.autodishes.familygraphs.data.Elder
import com.brivafen.autodishes.familygraphs.data.FamilyRepository
import com.brivafen.autodishes.ordergraphs.data.NewOrderRepository
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class FamilyViewModel(
    private val repository: FamilyRepository
) : ViewModel() {

    private val newOrderRepository = NewOrderRepository.instance
    private val _workState = MutableStateFlow<WorkState>(WorkState.Idle)
    val workState: StateFlow<WorkState> = _workState.asStateFlow()

    private var currentSortType: SortType = SortType.NAME
    private var currentSortOrder: SortOrder = SortOrder.ASC
    /**
     * Mirrors the two private sort fields for observers and is written only in toggleSortType.
     */
    val currentSortState = MutableStateFlow(Pair(currentSortType, currentSortOrder))
    var searchKeyword = MutableStateFlow("")

    val userProfile: StateFlow<UserProfile?> = TokenManager.userProfile
    private val _elders = MutableStateFlow<List<Elder>>(emptyList())
    val elders: StateFlow<List<Elder>> = _elders.asStateFlow()


    init {
        viewModelScope.launch {
            // Collecting a StateFlow delivers its current value first, so the shown list is filled
            // as soon as the view model is created.
            repository.elders.collect {
                refreshList()
            }
        }
    }

    private fun refreshList() {
        // Reads the repository's current value rather than the collected item, so search and sort
        // calls can reuse this method.
        var list = repository.elders.value
        // A blank keyword skips filtering; matching is a case-insensitive substring test, so "an"
        // keeps "Anna".
        if (searchKeyword.value.isNotBlank()) {
            list = list.filter { elder ->
                elder.name.lowercase().contains(searchKeyword.value.lowercase())
            }
        }
        list = with(list) {
            if (currentSortOrder == SortOrder.ASC) {
                sortedWith(currentSortType.comparator)
            } else {
                // Descending order reverses the sort type's comparator instead of reversing the
                // sorted list.
                sortedWith(currentSortType.comparator.reversed())
            }
        }
        _elders.value = list
    }

    fun search(keyword: String) {
        searchKeyword.value  = keyword
        refreshList()
    }

    fun clearSearch() {
        searchKeyword.value  = ""
        refreshList()
    }

    /**
     * Choosing the active type flips the direction, e.g. NAME ascending becomes NAME descending;
     * choosing another type starts it ascending.
     */
    fun toggleSortType(sortType: SortType) {
        if (currentSortType == sortType) {
            currentSortOrder = currentSortOrder.toggle()
        } else {
            currentSortType = sortType
            currentSortOrder = SortOrder.ASC
        }
        currentSortState.value = Pair(currentSortType, currentSortOrder)
        refreshList()
    }

    fun addElder(elder: Elder) {
        viewModelScope.launch(NonCancellable) { // outlives the closing screen, so the sync is not cancelled
            _workState.value = WorkState.Loading
            val result = repository.addElder(elder)
            // The server sync runs only when the repository reports the local add succeeded.
            if (result) {
                repository.syncElderWithServer()
            }
            _workState.value = WorkState.Idle
        }
    }

    fun updateElder(elder: Elder) {
        viewModelScope.launch(NonCancellable) {
            _workState.value = WorkState.Loading
            repository.updateElder(elder)
            // Unlike add and remove, the sync here runs whatever the update did.
            repository.syncElderWithServer()
            _workState.value = WorkState.Idle
        }
    }

    fun removeElder(elderId: String) {
        viewModelScope.launch(NonCancellable) {
            _workState.value = WorkState.Loading
            val result = repository.removeElder(elderId)
            if (result) {
                repository.syncElderWithServer()
            }
            _workState.value = WorkState.Idle
        }
    }

    fun getElderById(elderId: String): Elder? {
        return repository.getElderById(elderId)
    }

    fun getElderSelectionList(): List<String> {
        return newOrderRepository.newOrder.value.elderIds
    }

    fun setElderSelectionList(idList: List<String>) {
        newOrderRepository.setElderIdList(idList)
    }

    fun isElderSelected(elderId: String): Boolean {
        return getElderSelectionList().contains(elderId)
    }

    // Drops the id when it is currently selected, otherwise adds it.
    fun changeElderSelection(elderId: String, isSelected: Boolean = false) {
        // The default isSelected of false makes a call without it add the id.
        val idList: List<String> = getElderSelectionList()
        val tempIdList: List<String> = if (isSelected) {
            idList.minus(elderId)
        } else {
            idList.plus(elderId)
        }
        // distinct keeps a repeated add of the same id from listing it twice.
        setElderSelectionList(tempIdList.distinct())
    }

    fun refreshElderList() {
        // Uses the plain viewModelScope, so this sync is cancelled with the view model, unlike the
        // edit operations.
        viewModelScope.launch {
            _workState.value = WorkState.Loading
            repository.syncElderWithServer()
            _workState.value = WorkState.Idle
        }
    }
}
