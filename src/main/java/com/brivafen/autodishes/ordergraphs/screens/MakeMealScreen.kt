/*
 * Builds the meal-ordering screen, where the user picks a meal type, diners, recipe-book dishes
 * and AI-suggested dishes, then submits an order. MakeMealScreen reads the order and the work
 * state from MakeMealViewModel and sends every edit back to it. Navigation is left to the caller's
 * callbacks. The confirm button goes through confirmOrder, which checks the selections before
 * asking the view model to submit. The submit result then comes back through workState, which
 * drives the loading and error dialogs and triggers onConfirmOrder on success. UserPromptDialog
 * collects optional free text and passes it to the view model's AI setup before the temporary-dish
 * flow opens.
 */
package com.brivafen.autodishes.ordergraphs.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuAnchorType
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.brivafen.autodishes.MyApplication
import com.brivafen.autodishes.data.WorkState
import com.brivafen.autodishes.dishgraphs.screens.DishListItem
import com.brivafen.autodishes.familygraphs.screens.ElderListItem
import com.brivafen.autodishes.ordergraphs.data.MealType
import com.brivafen.autodishes.ordergraphs.data.Order
import com.brivafen.autodishes.ordergraphs.data.getDisplayName
import com.brivafen.autodishes.ordergraphs.viewmodel.MakeMealViewModel
import com.brivafen.autodishes.utils.DialogType
import com.brivafen.autodishes.utils.MessageDialog
import com.brivafen.autodishes.utils.utcToLocalTime

/**
 * Screen entry point; the viewModel default resolves through MyApplication.factory and is scoped
 * to the current ViewModelStoreOwner, so the selection screens the callbacks open can share the
 * same instance if they use the same owner.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MakeMealScreen(
    orderId: String = "",
    onBackClick: () -> Unit,
    onElderClick: (String) -> Unit,
    onDishClick: (String) -> Unit,
    onConfirmOrder: () -> Unit,
    onSelectElder: () -> Unit,
    onSelectDish: () -> Unit,
    onSelectDishFromTemp: () -> Unit,
    viewModel: MakeMealViewModel = viewModel(factory = MyApplication.factory)
) {
    // Collected only while the lifecycle is at least STARTED, so updates that arrive while the
    // screen is stopped show up when it resumes.
    val newOrder by viewModel.newOrder.collectAsStateWithLifecycle()
    val workState by viewModel.workState.collectAsStateWithLifecycle()
    // Shared by two producers, confirmOrder and the AI button check, so the info dialog shows
    // whichever message was written last.
    var errorMessage by remember { mutableStateOf("") }
    // These flags use remember, not rememberSaveable, so an open dialog is lost on configuration
    // change.
    var showIncomplete by remember { mutableStateOf(false) }
    var showPrompt by remember { mutableStateOf(false) }

    // 初始化 orderId
    LaunchedEffect(orderId) {
        // Runs once per distinct orderId, including the default value, and again whenever the
        // caller passes a different id.
        viewModel.initialize(orderId)
    }

    // 监听 workState 并处理不同状态
    when (workState) {
        is WorkState.Success -> LaunchedEffect(workState) { onConfirmOrder() }
        is WorkState.Loading -> MessageDialog(
            title = "努力工作中",
            message = "正在添加用餐记录，\n请稍后。。。",
            type = DialogType.LOADING,
            onConfirm = { },
            onDismiss = { },
            false
        )

        is WorkState.Error -> MessageDialog(
            title = "失败",
            message = (workState as WorkState.Error).message,
            type = DialogType.ERROR,
            onConfirm = onConfirmOrder,
            onDismiss = { },
            false
        )

        else -> { /* Do nothing */
        }
    }

    // The bottom bar stays fixed while only the content column scrolls, so the confirm and cancel
    // buttons are always reachable.
    Scaffold(
        topBar = {
            CenterAlignedTopAppBar(
                title = MakeMealScreenSlots.makeMealTitle,
                navigationIcon = {
                    IconButton(
                        onClick = onBackClick
                    ) {
                        MakeMealScreenSlots.backIcon()
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = MaterialTheme.colorScheme.surface,
                    titleContentColor = MaterialTheme.colorScheme.onSurface
                )
            )
        },
        bottomBar = {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 16.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // Validation happens in confirmOrder; the lambda only turns a failure message into
                // the info dialog.
                Button(
                    modifier = Modifier.fillMaxWidth(),
                    onClick = {
                        confirmOrder(viewModel) { msg ->
                            errorMessage = msg
                            showIncomplete = true
                        }
                    },
                ) { Text("确认下单", fontSize = 18.sp) }
                // Uses the same callback as a successful order and the error dialog's confirm, so
                // the caller gets one signal for every way of leaving this screen.
                Button(
                    modifier = Modifier.fillMaxWidth(),
                    onClick = onConfirmOrder
                ) { Text("取消定餐", fontSize = 18.sp) }
            }

        },
    ) { innerPadding ->
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .padding(horizontal = 16.dp, vertical = 20.dp)
                .verticalScroll(rememberScrollState())
        ) {
            // mealTime is passed through utcToLocalTime before display; the text does not react to
            // any edit here, only to newOrder changes.
            Text(
                text = "用餐时间：" + utcToLocalTime(newOrder.mealTime),
                style = MaterialTheme.typography.bodyMedium,
                fontSize = 20.sp,
                modifier = Modifier.padding(8.dp),
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )

            Text(
                text = "餐品类别：",
                style = MaterialTheme.typography.bodyMedium,
                fontSize = 20.sp,
                modifier = Modifier.padding(8.dp),
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )

            // Gets newOrder even though it has already been collected, so the menu label
            // recomposes with the order state.
            MealTypeSelectionMenu(newOrder, viewModel, 20.sp)

            // The count comes from newOrder.elderIds, while the rows below come from
            // viewModel.selectedElderList, so the two stay in step only as far as the view model
            // keeps them so.
            Text(
                text = "用餐人员（" + newOrder.elderIds.size + "人）：",
                style = MaterialTheme.typography.bodyMedium,
                fontSize = 20.sp,
                modifier = Modifier.padding(8.dp),
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )

            // Selected diners come first, then the button that opens diner selection, so the
            // button always sits at the end of the list.
            Column(
                verticalArrangement = Arrangement.spacedBy(16.dp),
                horizontalAlignment = Alignment.Start,
                modifier = Modifier
                    .padding(horizontal = 10.dp, vertical = 2.dp)
                    .fillMaxWidth()
            ) {
                // 已经选择的老人
                viewModel.selectedElderList.forEach { elder ->
                    Row(
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top,
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable {
                                // Passes only the id, so the callee must look the diner up again.
                                onElderClick(elder.elderId)
                            }
                    ) {
                        ElderListItem(elder)
                    }
                }

                // 选择老人按钮
                Button(
                    onClick = { onSelectElder() },
                    modifier = Modifier.fillMaxWidth(),
                    shape = MaterialTheme.shapes.medium,
                    elevation = ButtonDefaults.elevatedButtonElevation(),
                    content = {
                        MakeMealScreenSlots.selectDinersTitle(this)
                    }
                )
            }

            // Counts newOrder.dishIds, which covers only recipe-book picks; AI dishes are counted
            // separately below.
            Text(
                text = "来自菜谱书 （" + newOrder.dishIds.size + "道菜）：",
                style = MaterialTheme.typography.bodyMedium,
                fontSize = 20.sp,
                modifier = Modifier
                    .padding(8.dp)
                    .padding(top = 16.dp),
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )

            Column(
                verticalArrangement = Arrangement.spacedBy(16.dp),
                horizontalAlignment = Alignment.Start,
                modifier = Modifier
                    .padding(horizontal = 10.dp, vertical = 2.dp)
                    .fillMaxWidth()
            ) {
                // 已经选择的菜品
                viewModel.selectedDishList.forEach { dish ->
                    Row(
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top,
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable {
                                // Recipe-book dishes and AI dishes both go through onDishClick, so
                                // the caller sees no difference between the two sources.
                                onDishClick(dish.dishId)
                            }
                    ) { DishListItem(dish) }
                }

                // 选择菜品按钮
                Button(
                    onClick = { onSelectDish() },
                    modifier = Modifier.fillMaxWidth(),
                    shape = MaterialTheme.shapes.medium,
                    elevation = ButtonDefaults.elevatedButtonElevation(),
                    content = {
                        MakeMealScreenSlots.fromRecipeBookTitle(this)
                    }
                )
            }

            // Read once per recomposition, so the heading count and the rows below come from the
            // same list snapshot.
            val selectedTempDishList = viewModel.selectedTempDishList

            Text(
                text = "来自AI推荐 （" + selectedTempDishList.size + "道菜）：",
                style = MaterialTheme.typography.bodyMedium,
                fontSize = 20.sp,
                modifier = Modifier
                    .padding(8.dp)
                    .padding(top = 16.dp),
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )

            // Unlike the other two sections, this button needs at least one diner before it opens
            // the prompt dialog.
            Column(
                verticalArrangement = Arrangement.spacedBy(16.dp),
                horizontalAlignment = Alignment.Start,
                modifier = Modifier
                    .padding(horizontal = 10.dp, vertical = 2.dp)
                    .fillMaxWidth()
            ) {
                // AI推荐的菜品
                selectedTempDishList.forEach { dish ->
                    Row(
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top,
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable {
                                // Reuses the detail callback with the temporary dish's id.
                                onDishClick(dish.dishId)
                            }
                    ) { DishListItem(dish) }
                }

                // AI推荐按钮
                Button(
                    onClick = {
                        // 检查老人列表
                        if (newOrder.elderIds.isEmpty()) {
                            // Checks newOrder.elderIds, not selectedElderList, which is the list
                            // confirmOrder checks.
                            errorMessage = "请选择至少一个用餐人员。"
                            showIncomplete = true
                            // Returning from the lambda keeps showPrompt false, so the info dialog
                            // and the prompt dialog are never opened by the same click.
                            return@Button
                        }
                        showPrompt = true
                    },
                    modifier = Modifier.fillMaxWidth(),
                    shape = MaterialTheme.shapes.medium,
                    colors = ButtonDefaults.buttonColors(
                        containerColor = Color(0xFFFFC107),
                        contentColor = Color.Black
                    ),
                    elevation = ButtonDefaults.elevatedButtonElevation(),
                    content = {
                        MakeMealScreenSlots.aiRecommendTitle(this)
                    }
                )
            }
        }
    }
    if (showIncomplete) {
        // Only the confirm action clears the flag; dismiss does nothing, so the user must press
        // confirm to close it.
        MessageDialog(
            title = "请补充信息",
            message = errorMessage,
            type = DialogType.INFO,
            onConfirm = { showIncomplete = false },   // 点确定关闭
            onDismiss = { },                           // 不用就留空
            false
        )
    }
    if (showPrompt) {
        // The dialog leaves composition when showPrompt turns false, so its remembered input
        // starts empty the next time it opens.
        UserPromptDialog(
            onDismiss = { showPrompt = false },          // 取消
            onConfirm = { userPrompt ->                  // 确定
                viewModel.setupAIChef(userPrompt)
                onSelectDishFromTemp()    // 留给调用方使用
                showPrompt = false
            }
        )
    }

}

/**
 * 菜谱类别选择
 *
 * @param order 当前订单
 * @param viewModel 菜谱类别选择ViewModel
 * @param textSize 菜谱类别选择字体大小 (默认 20sp)
 *
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MealTypeSelectionMenu(
    order: Order?,
    viewModel: MakeMealViewModel,
    textSize: TextUnit = 20.sp,
) {
    // 控制下拉框是否展开的状态
    var expanded by remember { mutableStateOf(false) }

    // Expansion is local UI state; the chosen type lives only in the view model, so the label
    // updates only after setMealType changes newOrder.
    ExposedDropdownMenuBox(
        expanded = expanded,
        onExpandedChange = { expanded = it },
        modifier = Modifier.fillMaxWidth()
    ) {
        // 1. 显示当前选择 / 提示
        val label = order?.mealType?.getDisplayName() ?: "请选择餐品类型"

        // With enabled false the field takes no focus or typing, while the anchor below stays
        // enabled so a tap still toggles the menu.
        OutlinedTextField(
            value = label,
            onValueChange = {},
            readOnly = true,
            enabled = false,
            textStyle = TextStyle(
                fontSize = textSize,
            ),
            trailingIcon = {
                ExposedDropdownMenuDefaults.TrailingIcon(expanded = expanded)
            },
            modifier = Modifier
                .fillMaxWidth()
                .menuAnchor(
                    type = ExposedDropdownMenuAnchorType.PrimaryNotEditable,
                    enabled = true
                )
                .padding(horizontal = 16.dp, vertical = 4.dp)
        )

        // Dismissing by tapping outside only closes the menu and leaves the current type
        // unchanged.
        DropdownMenu(
            expanded = expanded,
            onDismissRequest = { expanded = false },
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 32.dp)
                .shadow(elevation = 4.dp, shape = RoundedCornerShape(8.dp))
                .background(MaterialTheme.colorScheme.surface, RoundedCornerShape(8.dp))
        ) {
            // Every MealType except UNKNOWN is offered, in declaration order, so the user cannot
            // pick the value that confirmOrder rejects.
            MealType.entries.filter { it != MealType.UNKNOWN }.forEach { type ->
                DropdownMenuItem(
                    text = {
                        Text(type.getDisplayName(), fontSize = textSize)
                    },
                    onClick = {
                        viewModel.setMealType(type)
                        expanded = false
                    }
                )
            }
        }
    }
}

// 1.1 完整性检查 ----------------------------------------------------------
fun confirmOrder(viewModel: MakeMealViewModel, showError: (String) -> Unit) {
    // Reads the view model's current lists at click time rather than any collected Compose state.
    val noElder = viewModel.selectedElderList.isEmpty()
    // One dish from either source is enough; for example, two AI dishes and no recipe-book dish
    // passes this check.
    val noDish =
        viewModel.selectedDishList.isEmpty() && viewModel.selectedTempDishList.isEmpty()
    // Reads the StateFlow value directly, so a type chosen just before the click is already seen
    // here.
    val noMealType =
        viewModel.newOrder.value.mealType == MealType.UNKNOWN

    // Submits only when all three checks pass; the result then arrives asynchronously through
    // workState.
    if (!noElder && !noDish && !noMealType) {
        viewModel.confirmOrder()
        // The early return means showError is never called on the success path.
        return
    }

    // Each failed check adds its own line, so one click reports every gap at once. For example, a
    // set type, no diners and one AI dish gives the header plus only the diner line.
    val msg = buildString {
        append("请选择:\n")
        if (noMealType) append("  ->餐品类别\n")
        if (noElder) append("  ->至少一个用餐人员\n")
        if (noDish) append("  ->至少一个餐品\n")
    }
    // The caller decides how to show the message; MakeMealScreen stores it and sets
    // showIncomplete.
    showError(msg)
}

// 1.2 定制化提示 ----------------------------------------------------------
@Composable
fun UserPromptDialog(
    onDismiss: () -> Unit,
    onConfirm: (String) -> Unit
) {
    // Empty input is allowed and is passed to onConfirm unchanged, since the prompt is optional.
    var input by remember { mutableStateOf("") }

    // onDismissRequest is empty, so tapping outside or pressing back leaves the dialog open; only
    // its two buttons close it. The placeholder is drawn under the inner field only while input is
    // empty.
    AlertDialog(
        onDismissRequest = {},
        confirmButton = {
            TextButton(onClick = { onConfirm(input) }) { Text("确定") }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text("取消") }
        },
        title = MakeMealScreenSlots.todayQuestionText,
        text = {
            BasicTextField(
                value = input,
                onValueChange = { input = it },
                textStyle = MaterialTheme.typography.bodyLarge.copy(fontSize = 18.sp),
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 8.dp),
                decorationBox = { inner ->
                    if (input.isEmpty()) {
                        // 空状态下显示提示文字
                        Text(
                            text = "今天想吃点啥？（可选）",
                            color = MaterialTheme.colorScheme.onBackground.copy(alpha = 0.5f),
                            fontSize = 18.sp
                        )
                    }
                    inner()
                }
            )
        }
    )
}
