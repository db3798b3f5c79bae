/*
 * Shows the family member list with sort, search, pull-to-refresh and, when `selectable` is true,
 * multi-selection for meal planning. `MyFamilyScreen` collects the view model's elders, profile,
 * sort state, search keyword and work state, and sends user actions back as view model calls or
 * navigation callbacks. The chosen ids live in a local state list that row content shares and that
 * reaches the view model only on confirm. `MenuIconButton` owns whether the menu and the search
 * dialog are shown. `SearchElderDialog` keeps the typed text and hands it up when the user
 * searches.
 */
package com.brivafen.autodishes.familygraphs.screens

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
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.FabPosition
import androidx.compose.material3.FloatingActionButton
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
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.brivafen.autodishes.MyApplication
import com.brivafen.autodishes.data.SortOrder
import com.brivafen.autodishes.data.SortType
import com.brivafen.autodishes.data.WorkState
import com.brivafen.autodishes.familygraphs.viewmodel.FamilyViewModel

/**
 * Sets the top bar title, chooses the bottom buttons by `selectable` and lists elders through
 * `MyFamilyScreenElderItemContent`. Back handling is the same in two places, the system back and
 * the arrow icon: a non-blank search keyword is cleared first, and only the next back calls
 * `onBackClick`.
 */
@Composable
fun MyFamilyScreen(
    selectable: Boolean = false,
    onAddElderClick: () -> Unit,
    onBackClick: () -> Unit,
    onElderClick: (String) -> Unit,
    onViewDishList: () -> Unit,
    onViewOrderList: () -> Unit,
    onMakeMealClick: () -> Unit,
    onUserProfile: () -> Unit,
    familyViewModel: FamilyViewModel = viewModel(factory = MyApplication.factory)
) {
    // 初始化
    val elders by familyViewModel.elders.collectAsStateWithLifecycle()
    // `userProfile` can be null, so the title falls back to an empty family name and then shows
    // only the count, e.g. " (3)".
    val userProfile by familyViewModel.userProfile.collectAsStateWithLifecycle()
    // 获取排序状态
    val sortState by familyViewModel.currentSortState.collectAsStateWithLifecycle()

    // 获取搜索关键字
    val searchKeyword by familyViewModel.searchKeyword.collectAsStateWithLifecycle()

    // 已选中的成员 ID 列表
    val elderSelectionState = remember { mutableStateOf(familyViewModel.getElderSelectionList()) }
    // The state object is kept separately so that the same `MutableState` can be passed to each
    // row, and rows and buttons then edit one list. `remember` reads `getElderSelectionList` only
    // on first composition, so later changes in the view model do not reset this list.
    var elderSelection by elderSelectionState
    
    // `workState` is the only source of the refreshing flag, which drives both the pull indicator
    // and the enabled state of the selection confirm buttons.
    val workState by familyViewModel.workState.collectAsStateWithLifecycle()
    val pullToRefreshState = rememberPullToRefreshState()
    // The select-all and invert buttons work from these ids, so they touch only the elders in the
    // current list.
    val elderIds = elders.map { it.elderId }
    // Any work state other than `Loading` counts as not refreshing.
    val isRefreshing = workState == WorkState.Loading

    // 处理返回事件
    BackHandler {
        // `isNotBlank` treats a keyword of only spaces as no search, so back leaves the screen
        // even then.
        if (searchKeyword.isNotBlank()) {
            // 如果有搜索条件，清空搜索
            familyViewModel.clearSearch()
        } else {
            // 否则正常返回
            onBackClick()
        }
    }
    
    // In selection mode the title reads "选择成员 (n)", where n is the size of the current elder list
    // and not the number selected.
    Scaffold(
        topBar = {
            // 选择长辈页面隐藏用户信息
            CenterAlignedTopAppBar(
                title = {Text(
                    text = (if (selectable) "选择成员" else userProfile?.familyName.orEmpty()) + " (${elders.size})"
                )},
                navigationIcon = {
                    IconButton(onClick = {    
                        if (searchKeyword.isNotBlank()) {
                            // 如果有搜索条件，清空搜索
                            familyViewModel.clearSearch()
                        } else {
                            // 否则正常返回
                            onBackClick()
                        }
                    }) {
                        Icon(
                            imageVector = Icons.Filled.ArrowBack,
                            contentDescription = "返回"
                        )
                    }
                },
                actions = {
                    MenuIconButton(
                        sortState,
                        onUserProfile = onUserProfile,
                        onSortByName = { familyViewModel.toggleSortType(SortType.NAME) },
                        onSortByAge = { familyViewModel.toggleSortType(SortType.AGE) },
                        onSortByGender = { familyViewModel.toggleSortType(SortType.GENDER) },
                        onSearch = { keyword -> familyViewModel.search(keyword) },
                    )
                }
            )
        },
        bottomBar = {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // Selection mode swaps the navigation buttons for select-all, invert and two meal
                // buttons. The add-member FAB stays in both modes.
                if (selectable) {
                    // Both buttons use `weight(1f)`, so they split the row width equally.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        // 全选按钮
                        Button(
                            modifier = Modifier
                                .weight(1f),
                            onClick = {
                                elderSelection = (elderSelection + elderIds).distinct()
                            }
                        ) {
                            // Select-all is a union, and `distinct` keeps each id once. Example:
                            // selection [a, x] with elders [a, b] gives [a, x, b], so x stays
                            // selected even though it is not listed.
                            Text("全选")
                        }
                        
                        // 反选按钮
                        Button(
                            modifier = Modifier
                                .weight(1f),
                            onClick = {
                                val selected = elderIds.filter { it in elderSelection }
                                val notSelected = elderIds.filter { it !in elderSelection }
                                
                                elderSelection = (elderSelection - selected.toSet() + notSelected.toSet()).distinct()
                            }
                        ) {
                            // Invert flips only listed ids. Example: selection [a, x] with elders
                            // [a, b] removes a and adds b, giving [x, b], while x, being outside
                            // the list, is untouched.
                            Text("反选")
                        }
                    }

                    // The local selection must be written to the view model before navigating, or
                    // the next screen would read the old list.
                    Button(
                        modifier = Modifier
                            .fillMaxWidth(),
                        onClick = {
                            // 更新已选择的长辈列表
                            familyViewModel.setElderSelectionList(elderSelection)
                            onMakeMealClick()
                        },
                        enabled = !isRefreshing
                    ) {
                        Text("确定已选成员的食谱")
                    }
                    // This button navigates without saving the local selection, so the view model
                    // keeps whatever list it had before.
                    Button(
                        modifier = Modifier
                            .fillMaxWidth(),
                        onClick = onMakeMealClick,
                        enabled = !isRefreshing
                    ) {
                        Text("重新选择成员并生成食谱")
                    }
                } else {
                    // Outside selection mode this button has no `enabled` check, so it works
                    // during a refresh.
                    Button(
                        modifier = Modifier
                            .fillMaxWidth(),
                        onClick = onMakeMealClick,
                    ) {
                        Text("新建菜单")
                    }
                    // Like the button below it, this only forwards to a navigation callback and
                    // reads no screen state.
                    Button(
                        modifier = Modifier
                            .fillMaxWidth(),
                        onClick = onViewDishList
                    ) {
                        Text("查看菜品列表")
                    }
                    Button(
                        modifier = Modifier
                            .fillMaxWidth(),
                        onClick = onViewOrderList
                    ) {
                        Text("查看订单列表")
                    }
                }
            }
        },
        floatingActionButton = {
            FloatingActionButton(
                onClick = onAddElderClick,
            ) {
                // The FAB is the same in both modes and does not depend on the selection.
                Icon(Icons.Filled.Add, contentDescription = "添加成员")
            }
        },
        floatingActionButtonPosition = FabPosition.End,
    ) { innerPadding ->
        // 下拉刷新处理
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .pullToRefresh(
                    isRefreshing = isRefreshing,
                    state = pullToRefreshState,
                    threshold = 120.dp,
                    onRefresh = {
                        familyViewModel.refreshElderList()
                    }
                ),
        ) {
            // The indicator is drawn in the same `Box` as the list, pinned to the top centre, so
            // it overlaps the content while the column's top padding pushes the list down.
            PullToRefreshDefaults.Indicator(
                state = pullToRefreshState,
                isRefreshing = isRefreshing,
                modifier = Modifier
                    .align(Alignment.TopCenter)
            )

            // The top padding follows the pull, e.g. a `distanceFraction` of 0.5 gives 40.dp, so
            // the list slides down with the indicator and snaps back when the fraction returns to
            // 0.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    // 根据下拉进度动态调整内容表现
                    .padding(top = (pullToRefreshState.distanceFraction * 80).dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // 顶部显示当前搜索条件
                if (searchKeyword.isNotBlank()) {
                    // The label appears only for a non-blank keyword, matching the back-handling
                    // rule, so a search left visible here can be cleared with back.
                    Text(
                        text = "搜索结果：$searchKeyword",
                        modifier = Modifier
                            .padding(16.dp),
                        style = MaterialTheme.typography.bodyMedium,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        fontSize = 18.sp
                    )
                }

                // `weight(1f)` gives the list the height left under the keyword label inside the
                // column.
                LazyColumn(
                    verticalArrangement = Arrangement.spacedBy(16.dp),
                    // 列表区域
                    modifier = Modifier
                        .weight(1f)
                        .padding(horizontal = 26.dp, vertical = 18.dp),
                ) {
                    // 正式数据
                    if (elders.isEmpty()) {
                        // With no elders, a single message item replaces the rows, and in
                        // selection mode the selection buttons then have no ids to act on.
                        item {
                            Text(
                                text = "暂无你的家庭成员，快来添加吧！",
                                modifier = Modifier
                                    .padding(top = 26.dp),
                                textAlign = TextAlign.Center,
                                fontSize = 20.sp,
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                            )
                        }
                    } else {
                        // MyFamilyScreenElderItemContent reads and writes this screen's local selection.
                        // That list is seeded once from getElderSelectionList and reaches the view
                        // model through the confirm button or a row click.
                        items(elders.size) { index ->
                            with(MyFamilyScreenElderItemContent(elders, selectable, familyViewModel, onElderClick, elderSelectionState)) {
                                // Each row builds the content object with the whole elders list
                                // and calls it with its own index, so indexes must match the
                                // current `elders` list.
                                invoke(index)
                            }
                        }
                    }
                }
            }
        }
    }

}

/**
 * Both pieces of local state belong to this composable, so the menu and the dialog reset only if
 * it leaves composition. Every menu item closes the menu after running its action.
 */
@Composable
fun MenuIconButton(
    currentSortState: Pair<SortType, SortOrder>,
    onUserProfile: () -> Unit,
    onSortByName: () -> Unit,
    onSortByAge: () -> Unit,
    onSortByGender: () -> Unit,
    onSearch: (String) -> Unit
) {
    // Controls the dropdown; it is set to false by the menu's dismiss request and by every item
    // click.
    var showMenu by remember { mutableStateOf(false) }
    // Passed to `SearchElderDialog` as `showDialog`; both dialog callbacks set it back to false.
    var showSearch by remember { mutableStateOf(false) }

    val sortType = currentSortState.first
    // Any order other than `ASC` shows the down arrow. The label already ends in a space, so a
    // selected item reads e.g. "按姓名排序  ↑" with two spaces.
    val sortOrderSymbol = if (currentSortState.second == SortOrder.ASC) " ↑" else " ↓"

    // The icon toggles the menu, so a second tap while it is open closes it.
    IconButton(
        onClick = { showMenu = !showMenu },
    ) {
        Icon(
            imageVector = Icons.Filled.Settings,
            contentDescription = "菜单"
        )
    }
    
    // The dropdown is declared next to the icon button inside the parent's actions slot, and its
    // visibility comes only from `showMenu`.
    DropdownMenu(
        expanded = showMenu,
        onDismissRequest = { showMenu = false }
    ) {
        // Opens the profile through the callback and then closes the menu.
        DropdownMenuItem(
            text = { 
                Text(
                    text = "个人资料"
                )
            },
            onClick = {
                onUserProfile()
                showMenu = false
            }
        )
        // The dividers separate the profile item, the sort items and the search item.
        HorizontalDivider()
        // The item for the active sort type is bold and shows the order arrow, while the others
        // stay medium with no arrow. Choosing between ascending and descending is left to
        // `toggleSortType` in the view model.
        DropdownMenuItem(
            text = {
                val isSelected = sortType == SortType.NAME
                Text(
                    fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Medium,
                    text = "按姓名排序 " + if (isSelected) sortOrderSymbol else "",
                    fontSize = 18.sp,
                )
            },
            onClick = {
                onSortByName()
                showMenu = false
            }
        )
        // Same pattern as the name item, keyed on `SortType.AGE`.
        DropdownMenuItem(
            text = {
                val isSelected = sortType == SortType.AGE
                Text(
                    fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Medium,
                    text = "按年龄排序 " + if (isSelected) sortOrderSymbol else "",
                    fontSize = 18.sp,
                )
            },
            onClick = {
                onSortByAge()
                showMenu = false
            }
        )
        // Same pattern as the name item, keyed on `SortType.GENDER`.
        DropdownMenuItem(
            text = {
                val isSelected = sortType == SortType.GENDER
                Text(
                    fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Medium,
                    text = "按性别排序 " + if (isSelected) sortOrderSymbol else "",
                    fontSize = 18.sp,
                )
            },
            onClick = {
                onSortByGender()
                showMenu = false
            }
        )
        // Separates the sort items from the search item.
        HorizontalDivider()
        // The menu is closed before the dialog is shown, so the two are never open together.
        DropdownMenuItem(
            text = { 
                Text(
                    text = "搜索成员"
                )
            },
            onClick = {
                showMenu = false
                showSearch = true
            }
        )
    }
    
    // 搜索弹窗调用
    SearchElderDialog(
        showDialog = showSearch,
        onDismiss = { showSearch = false },
        onSearch = { keyword ->
            showSearch = false
            onSearch(keyword)
        }
    )
}

// 搜索弹窗组件
@Composable
fun SearchElderDialog(
    showDialog: Boolean,
    onDismiss: () -> Unit,
    onSearch: (String) -> Unit
) {
    // Returning before `remember` removes `searchText` from composition while the dialog is
    // hidden, so each opening starts with an empty field.
    if (!showDialog) return
    var searchText by remember { mutableStateOf("") }
    // Tapping outside or pressing back calls `onDismiss` with no search, and the parent hides the
    // dialog.
    Dialog(
        onDismissRequest = onDismiss,
    ) {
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
                    text = "搜索家庭成员",
                    style = MaterialTheme.typography.titleMedium,
                    modifier = Modifier.padding(bottom = 12.dp),
                    fontSize = 18.sp
                )
                // The field edits only the local text, and the keyword is not sent until the
                // search button is pressed.
                OutlinedTextField(
                    value = searchText,
                    onValueChange = { searchText = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("成员姓名") },
                    singleLine = true,
                    textStyle = TextStyle(fontSize = 18.sp)
                )
                // The row is end-aligned with an 8.dp spacer, placing cancel to the left of
                // search.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 16.dp),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.Top
                ) {
                    // Cancel does not clear the text here, because hiding the dialog already drops
                    // the state.
                    TextButton(
                        onClick = onDismiss
                    ) {
                        Text("取消")
                    }
                    Spacer(modifier = Modifier.width(8.dp))
                    // The raw text, possibly blank, is passed up unchanged; the parent hides the
                    // dialog before calling the view model. A blank keyword is then treated by
                    // `MyFamilyScreen` as no search.
                    TextButton(
                        onClick = {
                            onSearch(searchText)
                            searchText = ""
                        }
                    ) {
                        Text("搜索")
                    }
                }
            }
        }
    }
}
