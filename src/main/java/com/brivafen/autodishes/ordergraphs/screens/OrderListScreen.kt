/*
 * Shows the order history: it collects the view model's order list, meal-type filter, sort order,
 * search keyword and work state as lifecycle-aware state, and draws them in a scaffold with a top
 * bar, three navigation buttons at the bottom and a pull-to-refresh list of order cards. The
 * top-bar menu, MenuIconButton, sends sort, filter and search choices back to the view model
 * through callbacks. Its search entry opens SearchDishDialog, which passes the typed text on to
 * model.search. The back key and the back arrow first clear an active keyword or filter, and only
 * leave the screen when neither is set. Each card asks the view model to turn elder and dish ids
 * into display names.
 */
package com.brivafen.autodishes.ordergraphs.screens

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.pulltorefresh.PullToRefreshDefaults
import androidx.compose.material3.pulltorefresh.pullToRefresh
import androidx.compose.material3.pulltorefresh.rememberPullToRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.brivafen.autodishes.MyApplication
import com.brivafen.autodishes.data.SortOrder
import com.brivafen.autodishes.data.WorkState
import com.brivafen.autodishes.ordergraphs.data.MealType
import com.brivafen.autodishes.ordergraphs.data.Order
import com.brivafen.autodishes.ordergraphs.data.getDisplayName
import com.brivafen.autodishes.ordergraphs.viewmodel.OrderViewModel
import com.brivafen.autodishes.utils.utcToLocalTime

/**
 * Whole order-list screen. Every navigation action is handed to the caller through a callback, and
 * the model defaults to one built by viewModel with MyApplication.factory.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun OrderListScreen(
    model: OrderViewModel = viewModel(factory = MyApplication.factory),
    onOrderClick: (String) -> Unit,
    onBackClick: () -> Unit,
    onMakeMealClick: () -> Unit,
    onViewElderList: () -> Unit,
    onViewDishList: () -> Unit,
    onUserProfile: () -> Unit
) {
    // Each of these four flows drives part of the screen: the list and its count, the checkmarks
    // in the menu, and the search hint. Collecting with lifecycle stops collection while the
    // screen is below the started state.
    val orders by model.currentOrderList.collectAsStateWithLifecycle()
    val filterType by model.currentFilterType.collectAsStateWithLifecycle()
    val sortType by model.currentSortType.collectAsStateWithLifecycle()
    val keyword by model.searchKeyword.collectAsStateWithLifecycle()

    val workState by model.workState.collectAsStateWithLifecycle()
    // The state's distanceFraction is read further down to push the content down by fraction × 80
    // dp. With the 120 dp threshold, a 60 dp drag gives a fraction of 0.5, so the content moves 40
    // dp. Releasing past the threshold calls refreshOrderList.
    val pullToRefreshState = rememberPullToRefreshState()
    // Only WorkState.Loading counts as refreshing. The same flag feeds both the pullToRefresh
    // modifier and the indicator, so the spinner stays visible until the view model leaves
    // Loading.
    val isRefreshing = workState == WorkState.Loading

    // The handler is enabled only while a keyword or a meal-type filter other than UNKNOWN is
    // active. For example, with keyword "奶" and filter UNKNOWN, back clears the search and stays
    // on this screen. When neither is set, the handler is disabled and back is left to other
    // handlers.
    BackHandler(enabled = keyword.isNotBlank() || filterType != MealType.UNKNOWN) {
        if (keyword.isBlank() && filterType == MealType.UNKNOWN) {
            onBackClick()
        } else {
            model.clearFilterAndSearch()
        }
    }

    // The back arrow applies the same rule as the BackHandler: it clears the search and filter if
    // either is set, otherwise it calls onBackClick. The title shows the size of whatever list
    // currentOrderList last emitted.
    Scaffold(
        topBar = {
            CenterAlignedTopAppBar(
                title = {
                    Text("我的用餐历史 (${orders.size})")
                },
                navigationIcon = {
                    IconButton(onClick = {
                        if (keyword.isBlank() && filterType == MealType.UNKNOWN)
                            onBackClick()
                        else model.clearFilterAndSearch()
                    }) {
                        Icon(Icons.Default.ArrowBack, "返回")
                    }
                },
                actions = {
                    MenuIconButton(filterType, sortType, onUserProfile, { model.setSortType(it) }, { model.setFilter(it) }, { model.search(it) })
                }
            )
        },
        bottomBar = {
            Column (
                modifier = Modifier.fillMaxWidth().padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ){
                // The three full-width bottom buttons only forward clicks to the caller's
                // navigation callbacks; they do not touch the model.
                Button(onClick = onMakeMealClick, modifier = Modifier.fillMaxWidth()) {
                    Text("为老人订餐", fontSize = 20.sp)
                }
                Button(onClick = onViewElderList, modifier = Modifier.fillMaxWidth()) {
                    Text("老人档案管理", fontSize = 20.sp)
                }
                Button(onClick = onViewDishList, modifier = Modifier.fillMaxWidth()) {
                    Text("可点菜谱浏览", fontSize = 20.sp)
                }
            }
        }
    ) { innerPadding ->
        Box(modifier = Modifier
            .fillMaxSize()
            .padding(innerPadding)
            .pullToRefresh(
                isRefreshing = isRefreshing,
                state = pullToRefreshState,
                threshold = 120.dp,
                onRefresh = {model.refreshOrderList()}
            ),
            contentAlignment = Alignment.TopStart
        ) {
            // 1. 显示刷新指示器，通过 align 对齐到顶部
            PullToRefreshDefaults.Indicator(
                // 依然将状态传递给 Indicator
                state = pullToRefreshState,
                isRefreshing = isRefreshing,
                // 使用 Alignment 对齐到 Box 的顶部中央
                modifier = Modifier.align(Alignment.TopCenter)
            )

            // 2. 使用 Column 将主要内容包裹起来
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    // 🔥 将下拉的距离作为内边距加到内容上，实现下移效果
                    .padding(
                        top = (pullToRefreshState.distanceFraction * 80).dp
                    )
            ) {
                // 搜索提示
                if (keyword.isNotBlank()) {
                    // Shown only while the keyword is non-blank, so a keyword of spaces shows no
                    // hint and also does not enable the back handler.
                    Text(
                        text = "搜索结果：$keyword",
                        modifier = Modifier.padding(16.dp),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        fontSize = 18.sp,
                        style = MaterialTheme.typography.bodyMedium
                    )
                }
                // The list sits inside the padded Column, so it moves down together with the
                // search hint while the user pulls.
                LazyColumn(modifier = Modifier
                    .padding(horizontal = 26.dp, vertical = 18.dp)
                    .fillMaxWidth(),
                    verticalArrangement = Arrangement.spacedBy(16.dp)
                ) {
                    // An empty list shows one placeholder item instead of nothing, so the user
                    // sees "暂无用餐记录" rather than a blank area.
                    if (orders.isNotEmpty()) {
                        // No key is given, so items are identified by position. Each card passes
                        // its own orderId to onOrderClick.
                        items(orders) { order ->
                            OrderItem(
                                order = order,
                                onClick = { onOrderClick(order.orderId) },
                                model
                            )
                        }
                    } else {
                        item {
                            Text(
                                text = "暂无用餐记录",
                                modifier = Modifier.padding(32.dp),
                                fontSize = 20.sp,
                                style = MaterialTheme.typography.bodyLarge
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * One card per order, showing the date, the meal type, and the elder and dish names. The name
 * lookups go through the model each time the card recomposes.
 */
@Composable
fun OrderItem(order: Order, onClick: () -> Unit, model: OrderViewModel) {
    Card(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth(),
        elevation = CardDefaults.cardElevation()
    ) {
        Column(modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // The converted time is split on spaces and only the first piece is shown. If the
            // converted string has no space, the whole string is shown.
            Row (modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(16.dp),
                verticalAlignment = Alignment.Top) {
                // 设置垂直排列顶部对齐
                Text(
                    text = "时间：${utcToLocalTime(order.mealTime).split(" ")[0]}",
                    modifier = Modifier.padding(vertical = 4.dp),
                    fontSize = 22.sp,
                    style = TextStyle(color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.8f))
                )
                // The meal-type label comes from getDisplayName, so the text shown depends on that
                // extension, not on the enum name.
                Text(
                    text = order.mealType.getDisplayName(),
                    modifier = Modifier.padding(vertical = 4.dp),
                    fontSize = 22.sp,
                    style = TextStyle(color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.8f))
                )
            }
            // The count in brackets comes from elderIds.size, while the names come from
            // getElderNameList joined with "、".
            Text(
                text = "用餐人（${order.elderIds.size}人）：${
                    model.getElderNameList(order.elderIds).joinToString("、")
                }",
                modifier = Modifier.padding(vertical = 4.dp),
                fontSize = 18.sp,
                style = TextStyle(color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.8f))
            )
            // The dish line follows the same pattern: the count is dishIds.size and the names come
            // from getDishNameList, joined with "、".
            Text(
                text = "餐品（${order.dishIds.size}道）：${
                    model.getDishNameList(order.dishIds).joinToString("、")
                }",
                modifier = Modifier.padding(vertical = 4.dp),
                fontSize = 18.sp,
                style = TextStyle(color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.8f))
            )
        }
    }
}

/**
 * Overflow menu for the top bar. It holds no sort or filter state of its own: the current values
 * come in as parameters and each choice goes out through a callback. Only the menu and dialog
 * visibility flags are kept locally.
 */
@Composable
fun MenuIconButton (currentFilterType: MealType,
                    currentSortType: SortOrder,
                    onUserProfile: () -> Unit,
                    onChangeSort: (SortOrder) -> Unit,
                    onFilterByMeal: (MealType) -> Unit,
                    onSearch: (String) -> Unit) {
    // These remembered flags survive recomposition of the screen. showMenu controls the dropdown,
    // and showSearch controls the search dialog composed below it.
    var showMenu by remember { mutableStateOf(false) }
    var showSearch by remember { mutableStateOf(false) }

    // The button toggles the menu, so tapping it while the menu is open closes it.
    IconButton(onClick = { showMenu = !showMenu }) {
        Icon(Icons.Default.MoreVert, "筛选")
    }
    DropdownMenu(
        expanded = showMenu,
        onDismissRequest = { showMenu = false }
    ) {
        // These two vars are reassigned just before each item that reads them. Because of this,
        // the if/else blocks must stay directly above the item they style.
        var weight: FontWeight = FontWeight.Medium
        var check: String = ""

        // The account entry closes the menu after calling onUserProfile.
        DropdownMenuItem(
            text = {
                Text("用户账号", fontSize = 18.sp)
                   },
            onClick = { onUserProfile();showMenu = false }
            )
        HorizontalDivider()
        // Marks the current sort choice. With SortOrder.ASC, "时间升序 √" is drawn bold and "时间降序" is
        // drawn in medium weight with no mark.
        if (currentSortType == SortOrder.ASC) {
            weight = FontWeight.Bold
            check = "√"
        }
        else {
            weight = FontWeight.Medium
            check = ""
        }
        DropdownMenuItem(
            text = { Text("时间升序 $check",fontSize = 18.sp, fontWeight = weight) },
            onClick = { onChangeSort(SortOrder.ASC);showMenu = false }
        )
        // Checked separately from ASC. If the sort order were neither value, neither sort item
        // would be marked.
        if (currentSortType == SortOrder.DESC) {
            weight = FontWeight.Bold
            check = "√"
        }
        else {
            weight = FontWeight.Medium
            check = ""
        }
        DropdownMenuItem(
            text = { Text("时间降序 $check",fontSize = 18.sp, fontWeight = weight) },
            onClick = { onChangeSort(SortOrder.DESC);showMenu = false }
        )
        HorizontalDivider()
        // currentFilterType can equal only one value, so at most one of the five meal-type items
        // below is bold with a checkmark.
        if (currentFilterType == MealType.BREAKFAST) {
            weight = FontWeight.Bold
            check = "√"
        }
        else {
            weight = FontWeight.Medium
            check = ""
        }
        DropdownMenuItem(
            text = { Text("只看早餐 $check",fontSize = 18.sp, fontWeight = weight) },
            onClick = {
                onFilterByMeal(MealType.BREAKFAST)
                showMenu = false }
        )
        if (currentFilterType == MealType.LUNCH) {
            weight = FontWeight.Bold
            check = "√"
        }
        else {
            weight = FontWeight.Medium
            check = ""
        }
        DropdownMenuItem(
            text = { Text("只看午餐 $check",fontSize = 18.sp, fontWeight = weight) },
            onClick = {
                onFilterByMeal(MealType.LUNCH)
                showMenu = false }
        )
        if (currentFilterType == MealType.DINNER) {
            weight = FontWeight.Bold
            check = "√"
        }
        else {
            weight = FontWeight.Medium
            check = ""
        }
        DropdownMenuItem(
            text = { Text("只看晚餐 $check",fontSize = 18.sp, fontWeight = weight) },
            onClick = {
                onFilterByMeal(MealType.DINNER)
                showMenu = false }
        )
        if (currentFilterType == MealType.SNACK) {
            weight = FontWeight.Bold
            check = "√"
        }
        else {
            weight = FontWeight.Medium
            check = ""
        }
        DropdownMenuItem(
            text = { Text("只看零食 $check",fontSize = 18.sp, fontWeight = weight) },
            onClick = {
                onFilterByMeal(MealType.SNACK)
                showMenu = false }
        )
        // UNKNOWN stands for no filter. It is labelled as viewing the whole history, and it is the
        // value the back handler treats as unfiltered.
        if (currentFilterType == MealType.UNKNOWN) {
            weight = FontWeight.Bold
            check = "√"
        }
        else {
            weight = FontWeight.Medium
            check = ""
        }
        DropdownMenuItem(
            text = { Text("看全部历史 $check",fontSize = 18.sp, fontWeight = weight) },
            onClick = {
                onFilterByMeal(MealType.UNKNOWN)
                showMenu = false }
        )
        HorizontalDivider()
        // Search closes the menu and then opens the dialog, so the two never show at once.
        DropdownMenuItem(
            text = { Text("搜索", fontSize = 18.sp) },
            onClick = { showMenu = false;showSearch = true }
        )
    }

    // The dialog is always called but draws nothing while showSearch is false. On confirm it hides
    // itself first, then passes the text to onSearch.
    SearchDishDialog(
        showDialog = showSearch,
        onDismiss = { showSearch = false },
        onSearch = { showSearch = false;onSearch(it) }
    )
}

/**
 * Search dialog with a single-line text field. Cancel, or dismissing the dialog, calls onDismiss.
 * Search hands the current text to onSearch.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SearchDishDialog(
    showDialog: Boolean,
    onDismiss: () -> Unit,
    onSearch: (String) -> Unit
) {
    // Returning before remember means searchText leaves composition while the dialog is hidden.
    // Each reopening therefore starts again from the prefilled "奶奶", not from the last text typed.
    if (!showDialog) return

    // The field opens prefilled with "奶奶", so searching without typing sends that text.
    var searchText by remember { mutableStateOf("奶奶")}

    // Tapping outside the dialog or pressing back triggers onDismissRequest, which hides the
    // dialog without searching.
    Dialog(onDismissRequest = onDismiss) {
        Card(
            modifier = Modifier.fillMaxWidth(),
            shape = MaterialTheme.shapes.medium
        ) {
            Column(modifier = Modifier.padding(16.dp)) {
                Text("搜索用餐历史", modifier = Modifier.padding(bottom = 12.dp), fontSize = 18.sp, style = MaterialTheme.typography.titleMedium)
                OutlinedTextField(
                    value = searchText,
                    onValueChange = { searchText = it },
                    modifier = Modifier.fillMaxWidth(),
                    textStyle = TextStyle(fontSize = 18.sp),
                    label = { Text("搜索菜品", fontSize = 16.sp) },
                    singleLine = true
                )
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 16.dp),
                    horizontalArrangement = Arrangement.End
                ) {
                    // Cancel only dismisses the dialog; the typed text is dropped along with it.
                    TextButton(onClick = onDismiss) {
                        Text("取消", fontSize = 16.sp)
                    }
                    Spacer(Modifier.width(8.dp))
                    // The text is sent as typed, with no trimming or empty check. It is then
                    // cleared, although the caller hides the dialog in the same click, which also
                    // resets the field.
                    TextButton(
                        onClick = { onSearch(searchText);searchText = "" }
                    ) {
                        Text("搜索", fontSize = 16.sp)
                    }
                }
            }
        }
    }
}
