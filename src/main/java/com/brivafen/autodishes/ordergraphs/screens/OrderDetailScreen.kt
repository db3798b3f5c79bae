/*
 * Shows one meal arrangement in detail, looked up by the orderId passed in. The order is loaded
 * once per id into local Compose state; every other lookup (elders, dishes, shopping list, name
 * lists) goes through the view model again on each recomposition, using the current order. The
 * content lists meal time, meal type, elders, dishes, a shopping list grouped by ingredient
 * category, and id and timestamp details. Bottom-bar buttons hand off to caller callbacks.
 * Deleting goes through a confirmation dialog that removes the order and then calls onBackClick.
 */
package com.brivafen.autodishes.ordergraphs.screens

import androidx.compose.foundation.clickable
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
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel

import com.brivafen.autodishes.MyApplication
import com.brivafen.autodishes.dishgraphs.data.getDisplayName
import com.brivafen.autodishes.dishgraphs.data.IngredientCategory
import com.brivafen.autodishes.dishgraphs.screens.DishListItem
import com.brivafen.autodishes.familygraphs.screens.ElderListItem
import com.brivafen.autodishes.ordergraphs.data.DEFAULT_ORDER
import com.brivafen.autodishes.ordergraphs.data.getDisplayName
import com.brivafen.autodishes.ordergraphs.viewmodel.OrderViewModel
import com.brivafen.autodishes.utils.DialogType
import com.brivafen.autodishes.utils.MessageDialog
import com.brivafen.autodishes.utils.utcToLocalTime

// 用餐时间详情界面
@Composable
fun OrderDetailScreen(
    orderId: String,
    onBackClick: () -> Unit,
    onElderClick: (String) -> Unit,
    onDishClick: (String) -> Unit,
    onViewOrderList: () -> Unit,
    onOneMoreOrder: (String) -> Unit,
    viewModel: OrderViewModel = viewModel(factory = MyApplication.factory)
) {
    // Starts as DEFAULT_ORDER, so the first frames, and any id the lookup cannot find, render the
    // default's fields rather than an empty screen; plain remember keeps this only while the
    // composable stays in the composition.
    var order by remember { mutableStateOf(DEFAULT_ORDER) }
    // Set true by the delete button and reset to false by both dialog actions; it alone decides
    // whether the dialog below is composed.
    var showDeleteDialog by remember { mutableStateOf(false) }

    // 根据ID获取用餐安排详情
    LaunchedEffect(orderId) {
        // Keyed on orderId, so the lookup runs again only when the id changes, not on every
        // recomposition; a null result falls back to DEFAULT_ORDER instead of leaving the previous
        // order on screen.
        order = viewModel.getOrderById(orderId) ?: DEFAULT_ORDER
    }

    // Scaffold主框架
    Scaffold(
        topBar = {
            // 顶部应用栏
            CenterAlignedTopAppBar(
                title = { Text("用餐安排详情") }, // 顶部标题
                navigationIcon = {
                    // 顶部导航图标（返回按钮）
                    IconButton(onClick = onBackClick) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回上一页") }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = MaterialTheme.colorScheme.surface,
                    titleContentColor = MaterialTheme.colorScheme.onSurface
                )
            )
        },
        bottomBar = {
            Column(
                modifier = Modifier.fillMaxWidth().padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // 按钮：一键下单
                Button(
                    onClick = { onOneMoreOrder(orderId) },
                    modifier = Modifier.fillMaxWidth()
                ) { Text("创建相同的用餐安排") }

                // 按钮：删除记录
                Button(
                    onClick = { showDeleteDialog = true },
                    modifier = Modifier.fillMaxWidth()
                ) { Text("删除") }

                // 按钮：查看所有用餐安排
                Button(
                    onClick = onViewOrderList,
                    modifier = Modifier.fillMaxWidth()
                ) { Text("查看所有用餐安排") }
            }
        }
    ) { innerPadding ->
        // 内容区域（可滚动）
        Column(
            // 外层布局
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding) // 适配脚手架内边距
                .padding(top = 20.dp, start = 16.dp, end = 16.dp, bottom = 20.dp)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top
        ) {
            // 用餐时间
            Text(
                text = "用餐时间：${utcToLocalTime(order.mealTime)}",
                modifier = Modifier.padding(8.dp),
                fontSize = 20.sp,
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )

            // 用餐类别
            Text(
                text = "餐品类别：${order.mealType.getDisplayName()}",
                modifier = Modifier.padding(8.dp),
                fontSize = 20.sp,
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )

            // 用餐人员
            Text(
                text = "用餐人员（${order.elderIds.size}人）：",
                modifier = Modifier.padding(8.dp),
                fontSize = 20.sp,
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
            // Holds one clickable row per elder that can be resolved, spaced 16dp apart.
            Column(
                modifier = Modifier.padding(horizontal = 10.dp, vertical = 2.dp).fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(16.dp) // 内容间隔
            ) {
                // The header above counts elderIds.size, so it reflects the ids stored on the
                // order, while this loop draws a row only for ids that getElderById resolves.
                order.elderIds.forEach { elderId ->
                    val elder = viewModel.getElderById(elderId)
                    // Unresolved elder ids are skipped silently, so a click can only ever pass an
                    // id that resolved to an elder.
                    if (elder != null) {
                        // The whole row is clickable and passes the elder id, not the elder
                        // object, to onElderClick.
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clickable { onElderClick(elderId) },
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.Top
                        ) { ElderListItem(elder) }
                    }
                }
            }

            // 餐品明细成员
            Text(
                text = "餐品明细（${order.dishIds.size}道菜）：",
                modifier = Modifier.padding(8.dp).padding(top = 16.dp),
                fontSize = 20.sp,
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
            // Same layout as the elder list, used for the order's dishes.
            Column(
                modifier = Modifier.padding(horizontal = 10.dp, vertical = 2.dp).fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(16.dp) // 内容间隔
            ) {
                // Iterates dishIds in stored order, so dishes appear in the order they were saved
                // on the arrangement.
                order.dishIds.forEach { dishId ->
                    val dish = viewModel.getDishById(dishId) ?: return@forEach
                    // Reached only when getDishById returned a dish, because return@forEach skips
                    // to the next id; this is the same skip rule as the elder list, written
                    // differently.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable { onDishClick(dishId) },
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top
                    ) { DishListItem(dish) }
                }
            }
            // 采购列表
            val shoppingList = viewModel.generateShoppingList(order)
            // Display names in IngredientCategory.entries order; shopping items are matched
            // against these strings, so groups appear in enum declaration order regardless of item
            // order.
            val categoryList = IngredientCategory.entries.map { it.getDisplayName() }
            // The count is shoppingList.size, the total of all entries returned, not a
            // per-category figure.
            Text(
                text = "原料(采购)列表（${shoppingList.size}项）：",
                modifier = Modifier.padding(8.dp).padding(top = 16.dp),
                fontSize = 20.sp,
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
            // Groups the whole shopping list in one card, even when it holds several categories.
            Card(
                modifier = Modifier.fillMaxWidth(),
                elevation = CardDefaults.cardElevation()
            ) {
                // Spacing of 8dp applies between every child, both category headings and item
                // lines.
                Column(
                    modifier = Modifier.fillMaxWidth().padding(16.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp) // 内容间隔
                ) {
                    // The label lets the empty-category check below skip only the current category
                    // without leaving the outer composable. For example, if the list has items in
                    // just two categories, only those two headings are drawn.
                    categoryList.forEach categoryForEach@{ category ->
                        val itemsInCategory = shoppingList.filter { it["category"] == category }
                        // Skipping here keeps categories with no matching items from showing a
                        // heading with nothing under it.
                        if (itemsInCategory.isEmpty()) return@categoryForEach
                        // The heading shows the display name exactly as it was compared against
                        // each item's "category" value.
                        Text(
                            text = "☞ $category：",
                            fontSize = 23.sp,
                            textDecoration = TextDecoration.Underline,
                            style = MaterialTheme.typography.titleMedium
                        )
                        // The index restarts for each category. Two items in one category and one
                        // in the next are numbered 1, 2 and then 1 again.
                        itemsInCategory.forEachIndexed { index, map ->
                            val name = map["name"]
                            // Each shopping entry is a map read by string key; name, amount, unit
                            // and owner are all looked up separately.
                            val amount = map["amount"]
                            // Printed straight after the amount with a single space, for example
                            // "2 kg".
                            val unit = map["unit"]
                            // Optional; it only changes the line when it holds non-blank text.
                            val owner = map["owner"]
                            // A null or blank owner adds nothing. Otherwise the owner goes on a
                            // new, indented line in parentheses, so a line reads like "1、 name: 2
                            // kg" followed by "(owner)" beneath it.
                            val ownerAppend = if (owner.isNullOrBlank()) "" else "\n        (${map["owner"]})"
                            Text(
                                text = "${index + 1}、 ${name}: ${amount} ${unit}${ownerAppend}",
                                modifier = Modifier
                                    .padding(vertical = 4.dp),
                                fontSize = 18.sp,
                                style = TextStyle(
                                    color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.8f)
                                )
                            )
                        }
                    }
                }
            }

            // 详细信息
            Column(
                modifier = Modifier.fillMaxWidth().padding(top = 16.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // 用餐编号
                Text(
                    text = "用餐编号：${order.orderId}",
                    modifier = Modifier.fillMaxWidth().padding(top = 0.dp),
                    textAlign = TextAlign.Right,
                    style = MaterialTheme.typography.bodyLarge,
                    color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.7f)
                )

                // 用户编号
                Text(
                    text = "用户编号：${order.userId}",
                    modifier = Modifier.fillMaxWidth().padding(top = 0.dp),
                    textAlign = TextAlign.Right,
                    style = MaterialTheme.typography.bodyLarge,
                    color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.7f)
                )

                // 修改时间
                Text(
                    text = "修改时间：${utcToLocalTime(order.updatedAt)}",
                    modifier = Modifier.fillMaxWidth().padding(top = 0.dp),
                    textAlign = TextAlign.Right,
                    style = MaterialTheme.typography.bodyLarge,
                    color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.7f)
                )

                // 创建时间
                Text(
                    text = "创建时间：${utcToLocalTime(order.createdAt)}",
                    modifier = Modifier.fillMaxWidth().padding(top = 0.dp),
                    textAlign = TextAlign.Right,
                    style = MaterialTheme.typography.bodyLarge,
                    color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.7f)
                )
            }
        }
    }

    // 删除确认对话框
    if (showDeleteDialog) {
        // The message is rebuilt from the current order each time the dialog composes, and
        // trimIndent strips the shared leading spaces of the raw string. On confirm, the dialog is
        // hidden first, the order is removed by the screen's orderId parameter rather than
        // order.orderId, and then the screen navigates back. Dismiss only hides the dialog.
        MessageDialog(
            title = "确认删除",
            message = """
                    确定要删除该用餐信息吗？
                    
                    用餐时间：${utcToLocalTime(order.mealTime)}
                    类别：${order.mealType.getDisplayName()}
                    用餐人：${viewModel.getElderNameList(order.elderIds).joinToString("、")}
                    餐品：${viewModel.getDishNameList(order.dishIds).joinToString("、")}
                """.trimIndent(),
            type = DialogType.WARNING,
            onConfirm = {
                showDeleteDialog = false
                // 删除操作
                viewModel.removeOrderById(orderId)
                onBackClick()
            },
            onDismiss = { showDeleteDialog = false },
            showDismiss = true
        )
    }
}
