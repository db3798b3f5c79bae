/*
 * Shows one dish's details in a scrolling card, with action buttons in the bottom bar that depend
 * on readOnly. The dish state starts as DEFAULT_DISH, so the first frame shows default values. A
 * LaunchedEffect then replaces it with the dish that DishViewModel returns for dishId.
 * favoriteLevel is a separate local counter. It is seeded from the loaded dish and adjusted after
 * each like or dislike call, so the stars change without reloading the dish. In edit mode the user
 * can edit the dish, open the list, or delete the dish after confirming in a dialog that
 * showDeleteDialog controls. In read-only mode the user can toggle whether the dish is selected
 * and then go back.
 */
package com.brivafen.autodishes.dishgraphs.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.HeartBroken
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.brivafen.autodishes.MyApplication
import com.brivafen.autodishes.dishgraphs.data.DEFAULT_DISH
import com.brivafen.autodishes.dishgraphs.data.getDisplayName
import com.brivafen.autodishes.dishgraphs.data.ingredientsString
import com.brivafen.autodishes.dishgraphs.viewmodel.DishViewModel
import com.brivafen.autodishes.utils.DialogType
import com.brivafen.autodishes.utils.MessageDialog
import com.brivafen.autodishes.utils.utcToLocalTime

/**
 * Jetpack Compose中详情页面
 *
 * @param dishId 传递过来的dishId
 * @param readOnly 是否只读
 * @param onBackClick 返回操作
 * @param onEditDish 编辑操作
 * @param onToDishList 跳转到菜品列表
 * @param viewModel 传递过来的viewModel，用于获取菜品详情
 */
@Composable
fun DishDetailScreen(
    dishId: String,
    readOnly: Boolean = false,
    onBackClick: () -> Unit,
    onEditDish: (String) -> Unit,
    onToDishList: () -> Unit,
    viewModel: DishViewModel = viewModel<DishViewModel>(factory = MyApplication.factory)
) {
    // This call is outside remember and outside any effect, so it runs on every recomposition of
    // this screen, not just once. It also runs before the dish is loaded.
    viewModel.setUseTempDishes(dishId)
    // The remember block has no key, so this state keeps its value across recompositions and is
    // not reset when dishId changes. The LaunchedEffect below is what reloads the dish for a new
    // id.
    val dish = remember { mutableStateOf(DEFAULT_DISH) }
    val showDeleteDialog = remember { mutableStateOf(false) }
    // At first composition dish.value is still DEFAULT_DISH, so this starts from the default
    // dish's level. The real level is written by the LaunchedEffect once the dish is loaded.
    val favoriteLevel = remember { mutableIntStateOf(dish.value.favoriteLevel) }

    // Because the effect is keyed on dishId, it runs again, and cancels the previous run, whenever
    // a different id is passed in. If getDishById returns null, the screen falls back to
    // DEFAULT_DISH. The favorite level is copied after the dish is assigned, so the local counter
    // always matches the dish just loaded.
    LaunchedEffect(dishId) {
        dish.value = viewModel.getDishById(dishId) ?: DEFAULT_DISH
        favoriteLevel.intValue = dish.value.favoriteLevel
    }
    Scaffold(
        topBar = {
            CenterAlignedTopAppBar(
                title = titleText,
                navigationIcon = {
                    IconButton(
                        onClick = onBackClick
                    ) {
                        Icon(
                            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                            contentDescription = "返回"
                        )
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = MaterialTheme.colorScheme.surface,
                    scrolledContainerColor = Color.Unspecified,
                    navigationIconContentColor = Color.Unspecified,
                    titleContentColor = MaterialTheme.colorScheme.onSurface,
                    actionIconContentColor = Color.Unspecified
                )
            )
        },
        bottomBar = {
            // 按钮放在底部
            Column(
                modifier = Modifier.fillMaxWidth().padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // Read-only mode offers only selection and return. Editing and deleting are
                // available only in the else branch.
                if (readOnly) {
                    // This value is read during composition. It is passed to changeDishSelection
                    // as the current state and also chooses the button label below, so the action
                    // and the label come from the same read.
                    val dishSelected = viewModel.isDishSelected(dishId)
                    // The selection is changed first, and then onBackClick navigates away. The
                    // user therefore never sees the label change on this screen.
                    Button(
                        onClick = {
                            viewModel.changeDishSelection(dishId, dishSelected)
                            onBackClick()
                        },
                        modifier = Modifier.fillMaxWidth()
                    ) {
                        val text = if (dishSelected) "取消选择" else "选取"
                        Text(text, fontSize = 18.sp)
                    }
                    // Goes back without changing the selection.
                    Button(
                        onClick = onBackClick,
                        modifier = Modifier.fillMaxWidth()
                    ) { Text("返回列表", fontSize = 18.sp) }
                } else {
                    // Passes dishId to the caller, which handles navigation to the editor.
                    Button(
                        onClick = { onEditDish(dishId) },
                        modifier = Modifier.fillMaxWidth()
                    ) { Text("编辑菜品信息", fontSize = 18.sp) }
                    // Nothing is removed here. The button only sets the flag that shows the
                    // confirmation dialog at the bottom of this function.
                    Button(
                        onClick = { showDeleteDialog.value = true },
                        modifier = Modifier.fillMaxWidth()
                    ) { Text("删除该菜品", fontSize = 18.sp) }
                    Button(
                        onClick = onToDishList,
                        modifier = Modifier.fillMaxWidth()
                    ) { Text("菜品列表", fontSize = 18.sp) }
                }
            }
        }
    ) { innerPadding ->
        // 内容放大，并放在卡片里
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .padding(horizontal = 16.dp, vertical = 20.dp)
                .verticalScroll(rememberScrollState()),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top
        ) {
            // The card holds every field of the dish that is currently in state. Before loading
            // finishes, these are DEFAULT_DISH's fields.
            Card(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = 16.dp),
                elevation = CardDefaults.cardElevation(4.dp),
                colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface)
            ) {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(24.dp),
                    verticalArrangement = Arrangement.spacedBy(16.dp)
                ) {
                    Text(
                        dish.value.name,
                        style = MaterialTheme.typography.headlineMedium,
                        color = MaterialTheme.colorScheme.onSurface
                    )

                    // The stars use the local counter rather than dish.value.favoriteLevel, so a
                    // like or dislike tap shows at once without reloading the dish.
                    FavoriteStars(favoriteLevel.intValue, 28)

                    Text(
                        "口味：" + dish.value.taste,
                        style = MaterialTheme.typography.titleLarge,
                        color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.9f)
                    )
                    Text(
                        "类型：" + dish.value.type.getDisplayName(),
                        style = MaterialTheme.typography.titleLarge,
                        color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.9f)
                    )
                    Text(
                        "菜系：" + dish.value.cuisine.getDisplayName(),
                        style = MaterialTheme.typography.titleLarge,
                        color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.9f)
                    )
                    // The ingredients text starts on a new line after the label, as do the recipe
                    // and comments below.
                    Text(
                        "原料：\n" + dish.value.ingredients.ingredientsString(true, false),
                        style = MaterialTheme.typography.titleLarge,
                        color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.9f)
                    )
                    Text(
                        "做法：\n" + dish.value.recipe,
                        style = MaterialTheme.typography.titleLarge,
                        color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.9f)
                    )
                    Text(
                        "备注：\n" + dish.value.comments,
                        style = MaterialTheme.typography.titleLarge,
                        color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.9f)
                    )

                    // 信息放到底部
                    Column(
                        modifier = Modifier.fillMaxWidth().padding(top = 16.dp),
                        verticalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        // The ids and timestamps are grouped at the bottom of the card,
                        // right-aligned and dimmed to 0.7 alpha, so they stand out less than the
                        // main fields.
                        Text(
                            "菜品编号：" + dish.value.dishId,
                            modifier = Modifier.fillMaxWidth().padding(top = 0.dp),
                            style = MaterialTheme.typography.bodyLarge,
                            color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.7f),
                            textAlign = TextAlign.Right
                        )
                        Text(
                            "用户编号：" + dish.value.userId,
                            modifier = Modifier.fillMaxWidth().padding(top = 0.dp),
                            style = MaterialTheme.typography.bodyLarge,
                            color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.7f),
                            textAlign = TextAlign.Right
                        )
                        // updatedAt and createdAt are stored as UTC values, and utcToLocalTime
                        // converts them for display.
                        Text(
                            "修改时间：" + (utcToLocalTime(dish.value.updatedAt)),
                            modifier = Modifier.fillMaxWidth().padding(top = 0.dp),
                            style = MaterialTheme.typography.bodyLarge,
                            color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.7f),
                            textAlign = TextAlign.Right,
                        )
                        Text(
                            "创建时间：" + (utcToLocalTime(dish.value.createdAt)),
                            modifier = Modifier.fillMaxWidth().padding(top = 0.dp),
                            style = MaterialTheme.typography.bodyLarge,
                            color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.7f),
                            textAlign = TextAlign.Right,
                        )
                    }
                }
            }

            Row(
                modifier = Modifier.fillMaxWidth().padding(top = 0.dp, bottom = 8.dp, start = 0.dp, end = 8.dp),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.Top
            ) {
                // The like call always goes to the view model, and then the local counter is
                // raised by one with a cap of 10. For example, 3 becomes 4, and 10 stays 10 even
                // though like is still called.
                IconButton(
                    onClick = {
                        viewModel.like(dishId)
                        favoriteLevel.intValue = if ((favoriteLevel.intValue + 1) > 10) 10 else (favoriteLevel.intValue + 1)
                    }
                ) {
                    Icon(
                        imageVector = Icons.Filled.Favorite,
                        contentDescription = "喜欢"
                    )
                }
                // The dislike call passes -1 to like, and then the local counter is lowered by one
                // with a floor of 0. For example, 5 becomes 4, and 0 stays 0 even though the call
                // is still made. The two buttons keep the displayed level within 0 to 10.
                IconButton(
                    onClick = {
                        viewModel.like(dishId, -1)
                        favoriteLevel.intValue = if ((favoriteLevel.intValue - 1) < 0) 0 else (favoriteLevel.intValue - 1)
                    }
                ) {
                    Icon(
                        imageVector = Icons.Filled.HeartBroken,
                        contentDescription = "讨厌"
                    )
                }
            }
        }
    }
    // The dialog is part of the composition only while the flag is true. Closing it means setting
    // the flag back to false.
    if (showDeleteDialog.value) {
        // The message summarizes the dish being deleted. It shows the favorite level from the
        // local counter, so it includes any likes or dislikes made on this screen, written out of
        // 10 to match the 0 to 10 range.
        val msg = "确定要删除该菜品信息吗？\n\n" +
                "菜品名称：" + dish.value.name + "\n" +
                "喜好度：" + favoriteLevel.intValue + " /10\n" +
                "口味：" + dish.value.taste + "\n" +
                "菜系：" + dish.value.cuisine.getDisplayName() + "\n" +
                "类型：" + dish.value.type.getDisplayName()

        // The first callback confirms the deletion and the second cancels it, and both clear the
        // flag.
        MessageDialog(
            "确认删除", msg, DialogType.WARNING,
            {
            // The flag is cleared first, so the dialog is dismissed before the dish is removed and
            // the screen leaves.
            showDeleteDialog.value = false
            // The dish is removed by dishId, the id this screen was opened with, not by the loaded
            // dish's dishId field.
            viewModel.removeDishById(dishId)
            // After deleting, the screen navigates back, because there is no dish left to show.
            onBackClick()
        }, { showDeleteDialog.value = false }, true)
    }
}
