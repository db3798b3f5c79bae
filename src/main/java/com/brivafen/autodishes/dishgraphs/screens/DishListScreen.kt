/*
 * Shows a dish list screen driven by DishViewModel, either as a plain recipe book or, when
 * selectable is true, as a picker whose chosen dish IDs are written back to the view model before
 * moving on. DishListScreen collects the list, sort state, search keyword and work state as
 * lifecycle-aware state. It routes back, menu, pull-to-refresh and button events to view-model
 * calls or to the navigation callbacks it is given. MenuIconButton owns the dropdown's open flag
 * and the search dialog's visibility, and turns menu taps into sort toggles or a keyword passed up
 * through onSearch. SearchDishDialog holds its typed text only while it is shown.
 */
package com.brivafen.autodishes.dishgraphs.screens

import android.annotation.SuppressLint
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
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExperimentalMaterial3ExpressiveApi
import androidx.compose.material3.FabPosition
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.HorizontalDivider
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
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.brivafen.autodishes.MyApplication
import com.brivafen.autodishes.data.DishSortType
import com.brivafen.autodishes.data.SortOrder
import com.brivafen.autodishes.data.WorkState
import com.brivafen.autodishes.dishgraphs.viewmodel.DishViewModel

/**
 * fromTemp tells the view model which list to serve and hides the add button. selectable swaps the
 * three navigation buttons for select-all, invert, confirm and back. Selection edits live in a
 * local state holder and reach viewModel.dishSelectionList only when confirm is pressed.
 */
@SuppressLint("WrongConstant")
@OptIn(ExperimentalMaterial3Api::class, ExperimentalMaterial3ExpressiveApi::class)
@Composable
fun DishListScreen(
    selectable: Boolean = false,
    fromTemp: Boolean = false,
    onDishClick: (String) -> Unit,
    onBackClick: () -> Unit,
    onAddDishClick: () -> Unit,
    onViewElderList: () -> Unit,
    onViewOrderList: () -> Unit,
    onMakeMealClick: () -> Unit,
    onUserProfile: () -> Unit,
    viewModel: DishViewModel = viewModel(factory = MyApplication.factory)
) {
    // This sits in the composable body, so it runs on every recomposition rather than once. The
    // list choice is therefore re-sent each time the screen redraws, always before the flows below
    // are read.
    viewModel.setUseTempDishes(fromTemp) // 设置使用哪个列表
    // Each of these flows is collected only while the lifecycle is at least STARTED. Every new
    // emission recomposes the screen with the latest value.
    val dishList by viewModel.currentDishList.collectAsStateWithLifecycle()
    val currentSortState by viewModel.currentSortState.collectAsStateWithLifecycle()
    val currentKeyword by viewModel.searchKeyword.collectAsStateWithLifecycle()

    // remember has no keys, so the holder is seeded once from viewModel.dishSelectionList on first
    // composition. Later changes to the view model's list are not picked up, and local edits stay
    // local until the confirm button copies them back.
    val dishSelectionList = remember {
        mutableStateOf(viewModel.dishSelectionList)
    }

    // refreshing below is true only for WorkState.Loading. It feeds the pull indicator and the
    // loading text, and it disables the confirm and back buttons in selectable mode.
    val state by viewModel.workState.collectAsStateWithLifecycle()

    // One pull state is shared by the pullToRefresh modifier, the indicator and the column's top
    // padding. Releasing past the 120.dp threshold calls viewModel.refreshDishList().
    val pullState = rememberPullToRefreshState()
    // This is recomputed on each recomposition from the list now in dishList. Select-all and
    // invert therefore act only on the dishes currently shown.
    val dishIds: List<String> = dishList.map { it.dishId }
    val refreshing = state == WorkState.Loading

    // The lambda is keyed on currentKeyword so it sees the latest keyword. The same lambda serves
    // both the system back gesture and the top-bar icon. With a non-blank keyword, the first back
    // press only clears the search; a back press with a blank keyword calls onBackClick.
    val handleBackClick = remember(currentKeyword, viewModel, onBackClick) {
        {
            if (currentKeyword.isNotBlank()) {
                viewModel.clearSearch()
            } else {
                onBackClick()
            }
        }
    }

    // 使用 BackHandler
    BackHandler(
        onBack = handleBackClick
    )

    // 使用 LaunchedEffect 安全调用
    LaunchedEffect(Unit) {
        // With a Unit key, this runs once each time the screen enters composition, not on every
        // recomposition. It is cancelled if the screen leaves composition first.
        viewModel.initializeDishList()
    }

    // The title count is dishList.size, so it follows whatever list the view model currently
    // emits.
    Scaffold(
        topBar = {
            CenterAlignedTopAppBar(
                title = {
                    Text("${if (selectable) "选择菜品" else "我的菜谱书"} (${dishList.size})")
                },
                navigationIcon = {
                    IconButton(
                        onClick = handleBackClick
                    ) {
                        backIcon()
                    }
                },
                actions = {
                    MenuIconButton(
                        currentSortState = currentSortState,
                        onUserProfile = onUserProfile,
                        onSortByName = { viewModel.toggleSortType(DishSortType.NAME) },
                        onSortByTaste = { viewModel.toggleSortType(DishSortType.TASTE) },
                        onSortByType = { viewModel.toggleSortType(DishSortType.TYPE) },
                        onSortByCuisine = { viewModel.toggleSortType(DishSortType.CUISINE) },
                        onSortByFavorite = { viewModel.toggleSortType(DishSortType.FAVORITE) },
                        onSearch = { viewModel.search(it) }
                    )
                }
            )
        },
        bottomBar = {
            Column(
                modifier = Modifier.fillMaxWidth().padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // Selectable mode edits only the local holder until confirm is pressed; the other
                // mode just navigates.
                if (selectable) {
                    // 选择菜品时的底部按钮
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(12.dp)
                    ) {
                        // Select-all is a union that keeps order. For example, selection [a] with
                        // dishIds [a, b] gives [a, a, b], and distinct() reduces it to [a, b]. IDs
                        // already selected that are not in the current list are kept.
                        Button(
                            onClick = { dishSelectionList.value = (dishSelectionList.value + dishIds).distinct() },
                            modifier = Modifier.weight(1f)
                        ) {
                            selectAllButtonText()
                        }
                        // Invert flips only IDs present in dishIds. For example, selection [a, x]
                        // with dishIds [a, b] gives selected {a} and notSelected {b}. Then [a, x]
                        // minus {a} is [x], and adding {b} gives [x, b]; x is untouched because it
                        // is not in the list.
                        Button(
                            onClick = {
                                val selected = dishIds.filter { it in dishSelectionList.value }
                                val notSelected = dishIds.filter { it !in dishSelectionList.value }
                                dishSelectionList.value  = (dishSelectionList.value - selected.toSet() + notSelected.toSet()).distinct()
                            },
                            modifier = Modifier.weight(1f)
                        ) {
                            invertSelectionButtonText()
                        }
                    }

                    // The local selection is written into the view model first, so the next screen
                    // reached through onMakeMealClick sees it. The button is disabled while
                    // loading.
                    Button(
                        onClick = {
                            viewModel.dishSelectionList = dishSelectionList.value
                            onMakeMealClick()
                        },
                        modifier = Modifier.fillMaxWidth(),
                        enabled = !refreshing
                    ) {
                        confirmSelectionButtonText()
                    }
                    // This calls the same onMakeMealClick but skips the copy. The view model keeps
                    // whatever selection it held before this screen.
                    Button(
                        onClick = onMakeMealClick,
                        modifier = Modifier.fillMaxWidth(),
                        enabled = !refreshing
                    ) {
                        backButtonText()
                    }
                } else {
                    // In normal mode, none of the three navigation buttons is disabled while
                    // loading.
                    Button(
                        onClick = onMakeMealClick,
                        modifier = Modifier.fillMaxWidth()
                    ) {
                        startCookingButtonText()
                    }
                    Button(
                        onClick = onViewElderList,
                        modifier = Modifier.fillMaxWidth()
                    ) {
                        viewFamilyButtonText()
                    }
                    Button(
                        onClick = onViewOrderList,
                        modifier = Modifier.fillMaxWidth()
                    ) {
                        viewMealHistoryButtonText()
                    }
                }
            }
        },
        floatingActionButton = {
            if (!fromTemp) {
                // 临时菜品列表不显示添加菜品按钮
                FloatingActionButton( // 使用 FloatingActionButton
                    onClick = onAddDishClick
                ) {
                    addDishIcon()
                } // 自定义内容
            }
        },
        floatingActionButtonPosition = FabPosition.End,
        modifier = Modifier
    ) { innerPadding ->
        Box(
            // 下拉刷新的框
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .pullToRefresh(
                    isRefreshing = refreshing,
                    state = pullState,
                    threshold = 120.dp,
                    onRefresh = {
                        viewModel.refreshDishList()
                    }
                ),
        ) {
            // 下拉刷新指示器
            PullToRefreshDefaults.Indicator(
                isRefreshing = refreshing,
                state = pullState,
                modifier = Modifier.align(Alignment.TopCenter)
            )

            // The top padding follows the pull. A distanceFraction of 0.5 gives 40.dp and 1.0
            // gives 80.dp, so the list slides down with the finger and returns as the pull state
            // resets.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(top = (pullState.distanceFraction * 80).dp),
                // 根据下拉状态调整位置
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // 搜索结果提示文本
                if (currentKeyword.isNotBlank()) {
                    // This banner appears under the same non-blank test that makes back clear the
                    // search.
                    Text(
                        text = "搜索结果：${currentKeyword}",
                        style = MaterialTheme.typography.bodyMedium,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        fontSize = 18.sp,
                        modifier = Modifier.padding(16.dp)
                    )
                }
                // 刷新提示文本
                if (refreshing) {
                    // In temp mode, the extra "please wait" lines are added only while the view
                    // model reports an empty list. The normal list shows a shorter refresh message
                    // instead.
                    Text(
                        text = (if (fromTemp) {
                            "您的AI营养师正在为您\n努力地搭配餐品" +
                                    if (viewModel.isDishListEmpty())
                                        "\n\n请您耐心等待\n可能需要30秒钟的时间"
                                    else ""
                        } else "正在刷新菜品\n请稍后"
                                ),
                        style = TextStyle(
                            lineHeight = 42.sp,
                            fontSize = 28.sp
                        ),
                        color = MaterialTheme.colorScheme.primary,
                        modifier = Modifier.fillMaxWidth().padding(top = 18.dp),
                        textAlign = TextAlign.Center
                    )
                }

                // The empty-state text is placed inside the LazyColumn as a single item, so it
                // scrolls and pads like a dish card.
                LazyColumn(
                    modifier = Modifier
                        .padding(horizontal = 26.dp, vertical = 18.dp)
                        .fillMaxWidth(),
                    verticalArrangement = Arrangement.spacedBy(16.dp) // 菜品卡之间的间距
                ) {
                    if (dishList.isNotEmpty()) {
                        // Items are built by index with no key, so Compose matches them by
                        // position when the list is re-sorted. DishItem receives the whole list,
                        // the index and the same selection holder the bottom buttons edit.
                        items(dishList.size) { index ->
                            DishItem(dishList,
                                index,
                                selectable,
                                viewModel,
                                onDishClick,
                                dishSelectionList)
                        }
                    } else {
                        item {
                            // The temp list suggests pulling to refresh only when nothing is
                            // loading. The normal list points to the add button, which appears
                            // only when fromTemp is false.
                            Text(
                                text = if (fromTemp)
                                    ("\n暂无菜品信息" + if (!refreshing) {
                                        "\n请下拉刷新"
                                    } else "")
                                else ("\n暂无菜品信息\n请点击右下方加号添加"),
                                style = TextStyle(
                                    lineHeight = 42.sp,
                                    fontSize = 28.sp
                                ),
                                color = MaterialTheme.colorScheme.primary,
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(20.dp),
                                textAlign = TextAlign.Center
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * currentSortState pairs the active sort type with its order. Only the active type's menu entry is
 * marked, and each tap is forwarded through the matching callback.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MenuIconButton(
    currentSortState: Pair<DishSortType, SortOrder>,
    onUserProfile: () -> Unit,
    onSortByName: () -> Unit,
    onSortByTaste: () -> Unit,
    onSortByType: () -> Unit,
    onSortByCuisine: () -> Unit,
    onSortByFavorite: () -> Unit,
    onSearch: (String) -> Unit
) {
    // Both flags survive recomposition but start as false again if this button leaves composition.
    var expanded by remember { mutableStateOf(false) }
    var showSearchDialog by remember { mutableStateOf(false) }

    val sortType = currentSortState.first
    val sortOrder = currentSortState.second
    // SortOrder.ASC maps to an up arrow; any other order maps to a down arrow. The arrow is
    // appended only to the active type's label.
    val orderArrow = if (sortOrder == SortOrder.ASC) " ↑" else " ↓"

    // Tapping the icon toggles the menu. A tap outside it goes through onDismissRequest and only
    // closes it.
    IconButton(onClick = { expanded = !expanded }) {
        menuIcon()
    }

    DropdownMenu(
        expanded = expanded,
        onDismissRequest = { expanded = false }
    ) {
        DropdownMenuItem(
            text = {
                userInfoText()
            },
            onClick = {
                onUserProfile()
                expanded = false
            }
        )

        HorizontalDivider(
        )

        // Each sort entry is bold and carries the arrow only when its type is the current one.
        // Tapping it forwards the callback and then closes the menu.
        DropdownMenuItem(
            text = {
                Text("按姓名排序 ${if (sortType == DishSortType.NAME) orderArrow else ""}",
                    fontSize = 18.sp,
                    fontWeight = if (sortType == DishSortType.NAME) FontWeight.Bold else FontWeight.Medium)
            },
            onClick = {
                onSortByName()
                expanded = false
            }
        )

        DropdownMenuItem(
            text = {
                Text("按口味排序 ${if (sortType == DishSortType.TASTE) orderArrow else ""}",
                    fontSize = 18.sp,
                    fontWeight = if (sortType == DishSortType.TASTE) FontWeight.Bold else FontWeight.Medium)
            },
            onClick = {
                onSortByTaste()
                expanded = false
            }
        )

        DropdownMenuItem(
            text = {
                Text("按类型排序 ${if (sortType == DishSortType.TYPE) orderArrow else ""}",
                    fontSize = 18.sp,
                    fontWeight = if (sortType == DishSortType.TYPE) FontWeight.Bold else FontWeight.Medium)
            },
            onClick = {
                onSortByType()
                expanded = false
            }
        )

        DropdownMenuItem(
            text = {
                Text("按菜系排序 ${if (sortType == DishSortType.CUISINE) orderArrow else ""}",
                    fontSize = 18.sp,
                    fontWeight = if (sortType == DishSortType.CUISINE) FontWeight.Bold else FontWeight.Medium)
            },
            onClick = {
                onSortByCuisine()
                expanded = false
            }
        )

        DropdownMenuItem(
            text = {
                Text("按喜好排序 ${if (sortType == DishSortType.FAVORITE) orderArrow else ""}",
                    fontSize = 18.sp,
                    fontWeight = if (sortType == DishSortType.FAVORITE) FontWeight.Bold else FontWeight.Medium)
            },
            onClick = {
                onSortByFavorite()
                expanded = false
            }
        )

        HorizontalDivider(
        )

        // The menu is closed before the dialog is opened, so the two are never shown together.
        DropdownMenuItem(
            text = {
                searchDishText()
            },
            onClick = {
                expanded = false
                showSearchDialog = true
            }
        )
    }

    // This is called on every composition and draws nothing while showSearchDialog is false. On
    // confirm, the dialog is hidden first and the keyword is then forwarded unchanged.
    SearchDishDialog(
        showDialog = showSearchDialog,
        onDismiss = { showSearchDialog = false },
        onSearch = { keyword ->
            showSearchDialog = false
            onSearch(keyword)
        }
    )
}

/**
 * The dialog is shown only while showDialog is true. Cancel and outside taps call onDismiss, while
 * confirm calls onSearch with the typed text.
 */
@Composable
fun SearchDishDialog(
    showDialog: Boolean,
    onDismiss: () -> Unit,
    onSearch: (String) -> Unit
) {
    if (showDialog) {
        // searchText is remembered inside the if, so it is dropped when the dialog hides.
        // Reopening after a cancel or outside tap therefore starts empty.
        var searchText by remember { mutableStateOf("") }

        Dialog(onDismissRequest = onDismiss) {
            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = MaterialTheme.shapes.medium
            ) {
                Column(
                    modifier = Modifier.padding(16.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Text(
                        text = "搜索菜品",
                        style = MaterialTheme.typography.titleMedium,
                        fontSize = 18.sp,
                        modifier = Modifier.padding(bottom = 12.dp)
                    )

                    OutlinedTextField(
                        value = searchText,
                        onValueChange = { searchText = it },
                        textStyle = TextStyle(fontSize = 18.sp),
                        label = {
                            dishNamePlaceholder()
                        },
                        modifier = Modifier.fillMaxWidth(),
                        singleLine = true,
                    )

                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(top = 16.dp),
                        horizontalArrangement = Arrangement.End,
                        verticalAlignment = Alignment.Top
                    ) {
                        // Cancel uses the same onDismiss as tapping outside the dialog, so no
                        // search is run.
                        TextButton(
                            onClick = onDismiss
                        ) {
                            cancelButtonText()
                        }

                        Spacer(modifier = Modifier.width(8.dp))

                        // The text is passed exactly as typed, with no trimming or blank check,
                        // and the field is then reset. A blank keyword still reaches
                        // viewModel.search, while the screen's banner and back logic treat it as
                        // no search.
                        TextButton(
                            onClick = {
                                onSearch(searchText)
                                searchText = ""
                            }
                        ) {
                            confirmButtonText()
                        }
                    }
                }
            }
        }
    }
}
