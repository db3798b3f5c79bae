/*
 * Loads one family member by id and shows the details in a card, with a bottom action bar whose
 * buttons depend on readOnly. The lookup runs in a LaunchedEffect keyed on elderId and writes into
 * local state that the card reads, so the card recomposes once the result arrives. Editing and
 * navigation are delegated to the caller's callbacks, while selection and deletion go through
 * FamilyViewModel. Deletion takes two steps: the delete button only raises a local flag, and the
 * confirmation dialog drawn after the Scaffold performs the removal.
 */
package com.brivafen.autodishes.familygraphs.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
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
import com.brivafen.autodishes.familygraphs.data.DEFAULT_ELDER
import com.brivafen.autodishes.familygraphs.data.getDisplayName
import com.brivafen.autodishes.familygraphs.viewmodel.FamilyViewModel
import com.brivafen.autodishes.utils.DialogType
import com.brivafen.autodishes.utils.MessageDialog
import com.brivafen.autodishes.utils.utcToLocalTime

/**
 * Jetpack Compose中家人详情页面
 *
 * The labels are those of ComposableSingletonsElderDetailScreenKt, written out: that object can't
 * be used, its class init fails on the RowScope casts (ComposableLambdaImpl reports arity 2).
 *
 * @param elderId 传递过来的elderId
 * @param onBack 返回操作
 * @param onEditElder 编辑操作
 * @param readOnly 是否只读（选择成员时：选取 / 取消选择）
 * @param onDeleteElder 删除后的跳转
 * @param viewModel 传递过来的viewModel，用于获取成员详情
 */
@Composable
fun ElderDetailScreen(
    elderId: String,
    onBack: () -> Unit,
    onEditElder: (String) -> Unit,
    readOnly: Boolean = false,
    onDeleteElder: () -> Unit,
    viewModel: FamilyViewModel = viewModel<FamilyViewModel>(factory = MyApplication.factory)
) {
    // DEFAULT_ELDER is shown until loading finishes and stays shown when no elder matches the id.
    val elder = remember { mutableStateOf(DEFAULT_ELDER) }
    // Local flag for the delete confirmation; it survives recomposition but not leaving the
    // screen.
    val showDeleteDialog = remember { mutableStateOf(false) }

    // Reruns when elderId changes; the previously shown elder stays on screen until the new lookup
    // returns.
    LaunchedEffect(elderId) {
        elder.value = viewModel.getElderById(elderId) ?: DEFAULT_ELDER
    }
    Scaffold(
        topBar = {
            CenterAlignedTopAppBar(
                title = { Text(text = "家人详情") },
                navigationIcon = {
                    IconButton(
                        onClick = onBack
                    ) {
                        Icon(imageVector = Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回")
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
                // In read-only mode the bar offers selection and return instead of edit, delete
                // and back.
                if (readOnly) {
                    // Read during composition, so both the label and the value handed to
                    // changeElderSelection reflect the selection as of the last recomposition.
                    val elderSelected = viewModel.isElderSelected(elderId)
                    // Hands over the id with the current selection state, then returns to the list
                    // at once.
                    Button(
                        onClick = {
                            viewModel.changeElderSelection(elderId, elderSelected)
                            onBack()
                        },
                        modifier = Modifier.fillMaxWidth()
                    ) {
                        // For example, an elder already selected shows 取消选择, and one not yet
                        // selected shows 选取.
                        val text = if (elderSelected) "取消选择" else "选取"
                        Text(text, fontSize = 18.sp)
                    }
                    Button(
                        onClick = onBack,
                        modifier = Modifier.fillMaxWidth()
                    ) { Text("返回列表", fontSize = 18.sp) }
                } else {
                    // Passes the screen's elderId, not the loaded elder's id, so editing still
                    // targets the requested member while DEFAULT_ELDER is displayed.
                    Button(
                        onClick = { onEditElder(elderId) },
                        modifier = Modifier.fillMaxWidth()
                    ) { Text("编辑", fontSize = 18.sp) }
                    // Only opens the confirmation dialog; nothing is removed here.
                    Button(
                        onClick = { showDeleteDialog.value = true },
                        modifier = Modifier.fillMaxWidth()
                    ) { Text("删除", fontSize = 18.sp) }
                    Button(
                        onClick = onBack,
                        modifier = Modifier.fillMaxWidth()
                    ) { Text("返回", fontSize = 18.sp) }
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
            // Uses the surface colour with 4 dp elevation, and a bottom padding of 16 dp below the
            // card.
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
                        elder.value.name,
                        style = MaterialTheme.typography.headlineMedium,
                        color = MaterialTheme.colorScheme.onSurface
                    )
                    Text(
                        "性别：" + elder.value.gender.getDisplayName(),
                        style = MaterialTheme.typography.titleLarge,
                        color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.9f)
                    )
                    // The age is printed with 岁 appended, so 72 becomes 年龄：72岁.
                    Text(
                        "年龄：${elder.value.age}岁",
                        style = MaterialTheme.typography.titleLarge,
                        color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.9f)
                    )
                    // Empty lists show 无.
                    Text(
                        "过敏源：" + elder.value.allergens.joinToString("、").ifBlank { "无" },
                        style = MaterialTheme.typography.titleLarge,
                        color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.9f)
                    )
                    // joinToString on an empty list yields an empty string, which ifBlank turns
                    // into 无. A list holding only blank entries, such as one single space, also
                    // shows 无.
                    Text(
                        "疾病：" + elder.value.diseases.joinToString("、").ifBlank { "无" },
                        style = MaterialTheme.typography.titleLarge,
                        color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.9f)
                    )
                    Text(
                        "饮食忌口：" + elder.value.dietaryRestrictions.joinToString("、").ifBlank { "无" },
                        style = MaterialTheme.typography.titleLarge,
                        color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.9f)
                    )
                    Text(
                        "口味偏好：" + elder.value.tastePreferences.joinToString("、").ifBlank { "无" },
                        style = MaterialTheme.typography.titleLarge,
                        color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.9f)
                    )

                    // 信息放到底部
                    Column(
                        modifier = Modifier.fillMaxWidth().padding(top = 16.dp),
                        verticalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        // Shows the loaded elder's own id, which is DEFAULT_ELDER's value until a
                        // lookup finds a match.
                        Text(
                            "成员编号：" + elder.value.elderId,
                            modifier = Modifier.fillMaxWidth(),
                            style = MaterialTheme.typography.bodyLarge,
                            color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.7f),
                            textAlign = TextAlign.Right
                        )
                        Text(
                            "用户编号：" + elder.value.userId,
                            modifier = Modifier.fillMaxWidth(),
                            style = MaterialTheme.typography.bodyLarge,
                            color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.7f),
                            textAlign = TextAlign.Right
                        )
                        // The stored timestamps are UTC and are converted to local time only for
                        // display.
                        Text(
                            "修改时间：" + utcToLocalTime(elder.value.updatedAt),
                            modifier = Modifier.fillMaxWidth(),
                            style = MaterialTheme.typography.bodyLarge,
                            color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.7f),
                            textAlign = TextAlign.Right
                        )
                        Text(
                            "创建时间：" + utcToLocalTime(elder.value.createdAt),
                            modifier = Modifier.fillMaxWidth(),
                            style = MaterialTheme.typography.bodyLarge,
                            color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.7f),
                            textAlign = TextAlign.Right
                        )
                    }
                }
            }
        }
    }
    // Placed outside the Scaffold; it shows whenever the flag is set and reads the same elder
    // state as the card.
    if (showDeleteDialog.value) {
        // The summary repeats the main fields so the user can check which member will be removed
        // before confirming.
        val msg = "确定要删除该家人信息吗？\n\n" +
                "姓名：" + elder.value.name + "\n" +
                "性别：" + elder.value.gender.getDisplayName() + "\n" +
                "年龄：" + elder.value.age + "岁"

        // Confirming hides the dialog first, then removes the elder and leaves the screen.
        // Cancelling only hides it.
        MessageDialog(
            "确认删除", msg, DialogType.WARNING,
            onConfirm = {
                showDeleteDialog.value = false
                viewModel.removeElder(elderId)
                onDeleteElder()
            },
            onDismiss = { showDeleteDialog.value = false },
            showDismiss = true
        )
    }
}
