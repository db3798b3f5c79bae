/*
 * Renders one elder row of a lazy list, taking the elder from items by index. In selectable mode,
 * the checkbox adds or drops the elder's id in the shared elderSelection state. A click on the row
 * first hands the current selection to familyViewModel and then calls onElderClick with the id.
 * Otherwise the row shows only the elder, and a click just calls onElderClick.
 */
package com.brivafen.autodishes.familygraphs.screens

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

import com.brivafen.autodishes.familygraphs.data.Elder
import com.brivafen.autodishes.familygraphs.viewmodel.FamilyViewModel

/**
 * Draws the row for one elder. In selectable mode, a checkbox adds or removes the elder's id in
 * elderSelection.
 */
class MyFamilyScreenElderItemContent(
    private val items: List<Elder>,
    private val selectable: Boolean,
    private val familyViewModel: FamilyViewModel,
    private val onElderClick: (String) -> Unit,
    private val elderSelection: MutableState<List<String>>
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        // Throws if index is out of range, so the list's item count must come from this same items
        // list.
        val elder = items[index]
        if (selectable) {
            val selected = elderSelection.value.contains(elder.elderId)
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable {
                        // The view model gets the selection as it stands at click time, before
                        // onElderClick runs; checkbox toggles on their own never reach the view
                        // model.
                        familyViewModel.setElderSelectionList(elderSelection.value)
                        onElderClick(elder.elderId)
                    },
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Checkbox(
                    checked = selected,
                    onCheckedChange = {
                        elderSelection.value = if (selected) {
                            elderSelection.value - elder.elderId
                        } else {
                            elderSelection.value + elder.elderId
                        }
                    }
                )
                ElderListItem(elder = elder)
            }
        } else {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable { onElderClick(elder.elderId) },
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                ElderListItem(elder = elder)
            }
        }
    }
}
