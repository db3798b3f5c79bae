/*
 * Draws the lazy-list row for items[index] in one of two layouts, chosen by selectable. The
 * selectable layout ticks a checkbox from the shared dishSelection state and replaces that list on
 * each toggle. Clicking that row copies the selection into viewModel.dishSelectionList, then
 * passes the dish id to onDishClick. The plain layout only forwards the id.
 */
package com.brivafen.autodishes.dishgraphs.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Checkbox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.brivafen.autodishes.dishgraphs.data.Dish
import com.brivafen.autodishes.dishgraphs.viewmodel.DishViewModel

class DishListItemContent(
    private val items: List<Dish>,
    private val selectable: Boolean,
    private val viewModel: DishViewModel,
    private val onDishClick: (String) -> Unit,
    private val dishSelection: MutableState<List<String>>,
) {
    /**
     * Being an extension operator, it runs only inside a LazyItemScope; DishItem supplies one
     * through with(...).
     */
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        // index must lie within items, or the list lookup throws.
        val dish = items[index]
        if (selectable) {
            // Read during composition; the checkbox toggle below branches on this value, not on
            // isChecked.
            val isSelected = dishSelection.value.contains(dish.dishId)
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable(
                        onClick = {
                            viewModel.dishSelectionList = dishSelection.value
                            onDishClick(dish.dishId)
                        },
                    ),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Checkbox(
                    checked = isSelected,
                    onCheckedChange = { isChecked ->
                        dishSelection.value =
                            if (isSelected) {
                                // List minus drops one matching id, e.g. [a, b] - a gives [b]; the
                                // new list replaces the state value.
                                dishSelection.value - dish.dishId
                            } else {
                                // Appends the id, e.g. [a] + b gives [a, b].
                                dishSelection.value + dish.dishId
                            }
                    },
                )
                DishListItem(dish)
            }
        } else {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable(
                        onClick = {
                            onDishClick(dish.dishId)
                        },
                    ),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                DishListItem(dish)
            }
        }
    }
}

/**
 * The row DishListScreen draws for dishList[index]: the content class above, invoked in place.
 */
@Composable
fun LazyItemScope.DishItem(
    items: List<Dish>, index: Int, selectable: Boolean, viewModel: DishViewModel,
    onDishClick: (String) -> Unit, dishSelection: MutableState<List<String>>,
) = with(DishListItemContent(items, selectable, viewModel, onDishClick, dishSelection)) { invoke(index) }
