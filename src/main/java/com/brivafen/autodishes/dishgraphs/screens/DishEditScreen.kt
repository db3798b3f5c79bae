/*
 * Lets the user add a new dish or edit an existing one, then hand it to DishViewModel. The dish is
 * loaded asynchronously into a nullable holder, and each form field gets its own state seeded once
 * from that dish. The text fields and the two radio groups write only into those states. The
 * confirm button copies the loaded dish with the edited values, calls addDish when dishId is blank
 * or updateDish otherwise, and then calls onCancel. EnumRadioGroup splits any enum list into two
 * equal-width columns, drawn by ColumnBoxes with one RadioButtonRow per entry.
 */
package com.brivafen.autodishes.dishgraphs.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowLeft
import androidx.compose.material3.Button
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel

import com.brivafen.autodishes.MyApplication
import com.brivafen.autodishes.dishgraphs.data.CuisineType
import com.brivafen.autodishes.dishgraphs.data.DEFAULT_DISH
import com.brivafen.autodishes.dishgraphs.data.Dish
import com.brivafen.autodishes.dishgraphs.data.DishType
import com.brivafen.autodishes.dishgraphs.data.getDisplayName
import com.brivafen.autodishes.dishgraphs.data.ingredientsString
import com.brivafen.autodishes.dishgraphs.viewmodel.DishViewModel

@Composable
fun DishEditScreen(
    dishId: String,
    onCancel: () -> Unit,
    viewModel: DishViewModel = viewModel(factory = MyApplication.factory)
) {
    // Stays null until the LaunchedEffect below finishes, and the screen treats null as still
    // loading.
    val dish = remember { mutableStateOf<Dish?>(null) }
    val focusManager = LocalFocusManager.current

    // Keyed on dishId, so a different id restarts the load. A blank id means a new dish built from
    // DEFAULT_DISH, and a lookup that returns null also falls back to DEFAULT_DISH.
    LaunchedEffect(dishId) {
        dish.value = if (dishId.isBlank()) {
            DEFAULT_DISH
        } else {
            viewModel.getDishById(dishId) ?: DEFAULT_DISH
        }
    }

    // Nothing is drawn while loading, so the remember calls below first run only after the dish is
    // present, which is what makes the !! reads safe.
    if (dish.value == null) {
        return
    }

    // These remember calls have no keys, so each one captures the dish's value only the first time
    // it runs. Typing changes these states and leaves the dish itself untouched until confirm.
    val dishName = remember {
        mutableStateOf(dish.value!!.name)
    }

    val dishTaste = remember {
        mutableStateOf(dish.value!!.taste)
    }

    val dishType = remember {
        mutableStateOf(dish.value!!.type)
    }

    val dishCuisine = remember {
        mutableStateOf(dish.value!!.cuisine)
    }

    // Ingredients are edited as one flat string made with ingredientsString(true). The confirm
    // handler turns that string back into the dish's ingredient form with ingredientsString().
    val dishIngredients = remember {
        mutableStateOf(dish.value!!.ingredients.ingredientsString(true))
    }

    val dishRecipe = remember {
        mutableStateOf(dish.value!!.recipe)
    }

    // Held as an int state and written back on confirm through intValue.
    val dishFavoriteLevel = remember {
        mutableIntStateOf(dish.value!!.favoriteLevel)
    }

    val dishComments = remember {
        mutableStateOf(dish.value!!.comments)
    }

    // The title and the confirm label both switch on whether dishId is blank, matching the
    // add-or-update choice made on confirm.
    Scaffold(
        topBar = {
            CenterAlignedTopAppBar(title = {
                Text(text = if (dishId.isBlank()) "新增菜品信息" else "编辑菜品信息")
            }, navigationIcon = {
                IconButton(onClick = onCancel) {
                    // Back navigation runs onCancel directly, so any edits held in the field
                    // states are dropped.
                    Icon(
                        imageVector = Icons.AutoMirrored.Filled.KeyboardArrowLeft,
                        contentDescription = "返回"
                    )
                }
            })
        },

        bottomBar = {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.Start
            ) {
                // copy keeps dishId and any property not listed here from the loaded dish. For
                // example, with a blank dishId it copies DEFAULT_DISH with the typed values and
                // passes that to addDish. clearFocus runs first so no field keeps focus while the
                // screen is closed.
                Button(
                    modifier = Modifier.fillMaxWidth(),
                    onClick = {
                        focusManager.clearFocus()
                        val editedDish = dish.value!!.copy(
                            name = dishName.value,
                            taste = dishTaste.value,
                            type = dishType.value,
                            cuisine = dishCuisine.value,
                            ingredients = dishIngredients.value.ingredientsString(),
                            recipe = dishRecipe.value,
                            favoriteLevel = dishFavoriteLevel.intValue,
                            comments = dishComments.value
                        )
                        if (dishId.isBlank()) {
                            // The new-dish path is chosen only by a blank dishId, not by what the
                            // lookup returned.
                            viewModel.addDish(editedDish)
                        } else {
                            // The edited copy keeps the loaded dish's id, so the view model
                            // receives the same identity it handed out.
                            viewModel.updateDish(editedDish)
                        }
                        onCancel()
                    }
                ) {
                    // onCancel runs right after addDish or updateDish returns, so it also serves
                    // as the exit after a save.
                    Text(text = if (dishId.isBlank()) "确认新增" else "确认修改")
                }
                // Leaves without calling the view model, which discards every field state.
                Button(
                    modifier = Modifier.fillMaxWidth(),
                    onClick = onCancel
                ) {
                    Text(text = "取消")
                }
            }
        },
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .padding(horizontal = 16.dp)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(24.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // Each field writes straight into its own state on every keystroke, so the confirm
            // handler always reads the latest text.
            OutlinedTextField(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 16.dp),
                value = dishName.value,
                onValueChange = { dishName.value = it },
                label = { Text("菜品名称") },
                textStyle = TextStyle(
                    fontSize = 20.sp,
                ),
                singleLine = true
            )

            OutlinedTextField(
                modifier = Modifier.fillMaxWidth(),
                value = dishTaste.value,
                onValueChange = { dishTaste.value = it },
                label = { Text("风味味型") },
                textStyle = TextStyle(
                    fontSize = 20.sp,
                ),
                singleLine = true
            )

            // Heading for the dish-type choice that follows it.
            Text(
                text = "菜品类型:",
                style = MaterialTheme.typography.titleLarge
            )
            // The group only reports the clicked entry, and this lambda stores it, so the
            // selection survives recomposition.
            DishTypeRadioGroup(selectedType = dishType.value, onTypeSelected = {
                dishType.value = it
            })

            Text(
                text = "所属菜系:",
                style = MaterialTheme.typography.titleLarge
            )
            // Works like the dish-type group but stores a CuisineType.
            CuisineTypeRadioGroup(selectedCuisine = dishCuisine.value, onCuisineSelected = {
                dishCuisine.value = it
            })

            // Multi-line, unlike name and taste. The comma separation asked for in the supporting
            // text is what the confirm path relies on when it converts the string back.
            OutlinedTextField(
                modifier = Modifier
                    .fillMaxWidth()
                    .defaultMinSize(minHeight = 100.dp),
                value = dishIngredients.value,
                onValueChange = { dishIngredients.value = it },
                label = { Text("菜品食材") },
                textStyle = TextStyle(
                    fontSize = 20.sp,
                ),
                supportingText = { Text("输入菜品的食材，以“逗号”分隔") },
            )

            OutlinedTextField(
                modifier = Modifier
                    .fillMaxWidth()
                    .defaultMinSize(minHeight = 100.dp),
                value = dishRecipe.value,
                onValueChange = { dishRecipe.value = it },
                label = { Text("菜品要点/做法") },
                textStyle = TextStyle(
                    fontSize = 20.sp,
                ),
            )

            OutlinedTextField(
                modifier = Modifier
                    .fillMaxWidth()
                    .defaultMinSize(minHeight = 100.dp),
                value = dishComments.value,
                onValueChange = { dishComments.value = it },
                label = { Text("我的评价/备注") },
                textStyle = TextStyle(
                    fontSize = 20.sp,
                ),
            )

            // Shows the id of the loaded dish, so a new dish displays whatever id DEFAULT_DISH
            // carries.
            Text(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 16.dp),
                text = "菜品编号：${dish.value!!.dishId}",
                style = MaterialTheme.typography.bodyLarge,
                textAlign = TextAlign.Right,
                color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.7f),
            )
        }
    }
}

/**
 * 可重用的单选按钮组，适用于任何 Enum 类型
 *
 */
@Composable
fun <T : Enum<T>> EnumRadioGroup(
    selected: T,
    types: List<T>,
    getDisplayName: (T) -> String,
    onSelected: (T) -> Unit
) {
    // 将枚举类型列表分成两半
    val halfSize = (types.size + 1) / 2
    // halfSize rounds up, so the first column gets the extra entry. With 5 entries halfSize is 3,
    // giving columns of 3 and 2. With 1 entry the second column is empty, and with 0 entries both
    // are empty.
    val firstHalf = types.subList(0, halfSize)
    val secondHalf = types.subList(halfSize, types.size)

    // Both halves are views into the same list, taken in list order, so column order follows the
    // order of the entries passed in.
    Card {
        // 使用 Row 来放置两个 Column
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // 使用 weight(1f) 确保两边Column的宽度固定且相等
            Box(
                modifier = Modifier.weight(1f),
                contentAlignment = Alignment.TopStart
            ) {
                // The same selected value goes to both columns, so at most one entry across the
                // two columns shows as selected.
                ColumnBoxes(selected, firstHalf, getDisplayName, onSelected)
            }
            Box(
                modifier = Modifier
                    .weight(1f),
                contentAlignment = Alignment.TopStart
            ) {
                // Receives the remaining entries from halfSize up to the end of the list.
                ColumnBoxes(selected, secondHalf, getDisplayName, onSelected)
            }
        }
    }
}

/**
 * 使用 Column 竖向排列一列 RadioButton
 */
@Composable
fun <T : Enum<T>> ColumnBoxes(
    selected: T,
    types: List<T>,
    getDisplayName: (T) -> String,
    onSelected: (T) -> Unit
) {
    // Zero spacing keeps the rows packed, so a column's height depends only on its number of
    // entries.
    Column(
        verticalArrangement = Arrangement.spacedBy(0.dp),
    ) {
        // Selection is decided by equality with selected. A click only reports the entry and
        // leaves the state change to the caller.
        types.forEach { type ->
            RadioButtonRow(
                text = getDisplayName(type),
                selected = (selected == type),
                onClick = { onSelected(type) }
            )
        }
    }
}

/**
 * 可重用的行，将 RadioButton 和紧邻的 Text 组合，实现点击联动
 */
@Composable
fun RadioButtonRow(
    text: String,
    selected: Boolean,
    onClick: () -> Unit,
) {
    // The row and the RadioButton share one onClick, so tapping either the label or the button
    // reports the same entry.
    Row(
        modifier = Modifier
            .clickable(onClick = onClick), // 联动：使整个Row可以被点击
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Drawn from the selected flag alone, so it stays unchanged until the caller updates its
        // state.
        RadioButton(
            selected = selected,
            onClick = onClick,
        )
        // Label text comes from the getDisplayName lambda passed down from EnumRadioGroup.
        Text(
            text = text,
            modifier = Modifier.padding(start = 4.dp),
            fontSize = 15.sp
        )
    }
}

/**
 * 【具体实现】菜品类型的单选按钮组
 */
@Composable
fun DishTypeRadioGroup(
    selectedType: DishType,
    onTypeSelected: (DishType) -> Unit
) {
    // Lists every DishType entry in declaration order, which sets the order of the two columns.
    EnumRadioGroup(
        selected = selectedType,
        types = DishType.entries.toList(),
        getDisplayName = { it.getDisplayName() },
        onSelected = onTypeSelected
    )
}

/**
 * 【具体实现】菜系的单选按钮组
 */
@Composable
fun CuisineTypeRadioGroup(
    selectedCuisine: CuisineType,
    onCuisineSelected: (CuisineType) -> Unit
) {
    // Lists every CuisineType entry in declaration order, so the split into columns follows that
    // order.
    EnumRadioGroup(
        selected = selectedCuisine,
        types = CuisineType.entries.toList(),
        getDisplayName = { it.getDisplayName() },
        onSelected = onCuisineSelected
    )
}
