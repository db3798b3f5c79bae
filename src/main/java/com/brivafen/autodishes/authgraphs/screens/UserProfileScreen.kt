/*
 * Shows the signed-in user's profile and routes the account actions. Profile, elder list and
 * authState come from AuthViewModel as lifecycle-aware state. Password, phone and deregistration
 * hand off to other screens, while the family name is edited in a local dialog and sent with
 * updateFamilyName. Results of that update and of logout return through the shared authState and
 * show as dialogs whose confirm resets to Idle. The isLoggingOut flag, set just before logout,
 * decides whether a Success confirm also leaves for the login page.
 */
package com.brivafen.autodishes.authgraphs.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.brivafen.autodishes.MyApplication
import com.brivafen.autodishes.authgraphs.viewmodel.AuthViewModel
import com.brivafen.autodishes.data.WorkState
import com.brivafen.autodishes.utils.DialogType
import com.brivafen.autodishes.utils.MessageDialog
import com.brivafen.autodishes.utils.utcToLocalTime

/**
 * 用户资料页面：显示用户名、家庭名称、手机号、注册时间和家庭成员数量。
 *
 * 修改密码、更新手机号码、注销用户跳转到对应的更新页面；更新家庭名称在本页弹窗修改；
 * 退出登录在 logout 报告成功、用户确认后跳转到登录页面。
 */
@Composable
fun UserProfileScreen(
    navigateBack: () -> Unit,
    navigateToUpdatePassword: () -> Unit,
    navigateToUpdatePhone: () -> Unit,
    navigateToLogin: () -> Unit,
    navigateToDeleteAccount: () -> Unit,
    viewModel: AuthViewModel = viewModel(factory = MyApplication.factory)
) {
    // Each emission recomposes the profile text lines below.
    val userProfile by viewModel.userProfile.collectAsStateWithLifecycle()
    // Only its size is used here, as the member count.
    val elders by viewModel.elders.collectAsStateWithLifecycle()
    val authState by viewModel.authState.collectAsStateWithLifecycle()

    // 修改家庭名称对话框
    var showFamilyNameDialog by remember { mutableStateOf(false) }
    // Holds the dialog's edit text; it is overwritten with the current family name each time the
    // dialog opens.
    var newFamilyName by remember { mutableStateOf("") }
    // logout 与 updateFamilyName 都以 Success 报告结果；只有退出登录的 Success 确认后跳转到登录页面
    var isLoggingOut by remember { mutableStateOf(false) }

    // Unlike on the login screen, Info states get their own dialog here; Idle falls to the empty
    // branch.
    when (authState) {
        is WorkState.Success -> {
            // One dialog serves both operations. Confirm first returns the state to Idle, and then
            // only a logout started from this screen leads to the login page.
            MessageDialog(
                title = "操作成功！",
                message = (authState as WorkState.Success).message,
                type = DialogType.SUCCESS,
                onConfirm = {
                    // 重置状态！！！
                    viewModel.setWorkState(WorkState.Idle)
                    if (isLoggingOut) navigateToLogin()
                },
                onDismiss = {},
                showDismiss = false
            )
        }

        is WorkState.Error -> MessageDialog(
            title = "操作失败",
            message = "操作失败！\n " + (authState as WorkState.Error).message + "\n请重试。",
            type = DialogType.ERROR,
            onConfirm = { viewModel.setWorkState(WorkState.Idle) },
            onDismiss = {},
            showDismiss = false
        )

        is WorkState.Loading -> MessageDialog(
            title = "努力工作中",
            message = "页面加载中，请稍后。。。",
            type = DialogType.LOADING,
            onConfirm = {},
            onDismiss = {},
            showDismiss = false
        )

        is WorkState.Info -> MessageDialog(
            title = "信息提示",
            message = (authState as WorkState.Info).message,
            type = DialogType.INFO,
            onConfirm = { viewModel.setWorkState(WorkState.Idle) },
            onDismiss = {},
            showDismiss = false
        )
        //不显示任何对话框
        else -> {}
    }

    // Dismissing by tapping outside or by cancel only hides the dialog. Confirm hides it and sends
    // the text exactly as typed, and the outcome then arrives through authState.
    if (showFamilyNameDialog) {
        AlertDialog(
            onDismissRequest = { showFamilyNameDialog = false },
            title = changeHouseholdNameTitle,
            text = {
                OutlinedTextField(
                    value = newFamilyName,
                    onValueChange = { newFamilyName = it },
                    label = { Text(text = "家庭名称") },
                    singleLine = true,
                    textStyle = TextStyle(fontSize = 18.sp)
                )
            },
            confirmButton = {
                TextButton(
                    onClick = {
                        showFamilyNameDialog = false
                        viewModel.updateFamilyName(newFamilyName)
                    },
                    content = confirmLabel
                )
            },
            dismissButton = {
                TextButton(onClick = { showFamilyNameDialog = false }, content = cancelLabel)
            }
        )
    }

    // There is only a top bar here, so the action buttons scroll with the profile text in one
    // column.
    Scaffold(
        topBar = {
            CenterAlignedTopAppBar(
                title = userProfileTitle,
                navigationIcon = {
                    IconButton(onClick = navigateBack, content = backIcon)
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = MaterialTheme.colorScheme.surface,
                    scrolledContainerColor = Color.Unspecified,
                    navigationIconContentColor = Color.Unspecified,
                    titleContentColor = MaterialTheme.colorScheme.onSurface,
                    actionIconContentColor = Color.Unspecified
                )
            )
        }
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .padding(horizontal = 25.dp, vertical = 20.dp)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Text(text = "用户名：${userProfile.username}", fontSize = 18.sp)
            Text(text = "家庭名称：${userProfile.familyName}", fontSize = 18.sp)
            Text(text = "手机号码：${userProfile.phoneNumber}", fontSize = 18.sp)
            // registryTime is stored in UTC and converted to local time only for display.
            Text(text = "注册时间：${utcToLocalTime(userProfile.registryTime)}", fontSize = 18.sp)
            // Counts whatever the elders flow currently holds; an empty list shows 0 人.
            Text(text = "家庭成员：${elders.size} 人", fontSize = 18.sp)

            Spacer(modifier = Modifier.size(16.dp))

            Button(
                onClick = navigateToUpdatePassword,
                modifier = Modifier.fillMaxWidth(),
                content = changePasswordLabel
            )
            Button(
                onClick = navigateToUpdatePhone,
                modifier = Modifier.fillMaxWidth(),
                content = updatePhoneNumberLabel
            )
            // Copying the saved name in before opening means each open starts from the stored
            // value, and any earlier edit that was never confirmed is dropped.
            Button(
                onClick = {
                    newFamilyName = userProfile.familyName
                    showFamilyNameDialog = true
                },
                modifier = Modifier.fillMaxWidth(),
                content = updateHouseholdNameLabel
            )
            // The flag is set before logout is called so that the Success it reports is recognised
            // by the dialog above.
            Button(
                onClick = {
                    isLoggingOut = true
                    viewModel.logout()
                },
                modifier = Modifier.fillMaxWidth(),
                content = logOutLabel
            )
            Button(
                onClick = navigateToDeleteAccount,
                modifier = Modifier.fillMaxWidth(),
                content = deregisterUserLabel
            )
            // Has the same effect as the top bar's back icon.
            Button(
                onClick = navigateBack,
                modifier = Modifier.fillMaxWidth(),
                content = backLabel
            )
        }
    }
}
