/*
 * Renders the login form and turns the AuthViewModel's authState into modal feedback. What the
 * user types lives only in local remembered state. Pressing 登录 hands both fields to
 * viewModel.login, and the outcome comes back through authState, which this screen maps to a
 * loading, success or error dialog. Each result dialog's confirm resets the state to Idle, which
 * removes the dialog, and only success then navigates on. A separate local flag drives the expiry
 * warning, independent of authState.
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
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Button
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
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
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.brivafen.autodishes.MyApplication
import com.brivafen.autodishes.api.TokenManager
import com.brivafen.autodishes.authgraphs.viewmodel.AuthViewModel
import com.brivafen.autodishes.data.WorkState
import com.brivafen.autodishes.utils.DialogType
import com.brivafen.autodishes.utils.MessageDialog

/**
 * 登录页面
 *
 * 用户名默认取自上次登录保存的用户资料（退出登录时 TokenManager.clearAll 会保留用户名）。
 *
 * @param navigateToRegistry 跳转到注册页面
 * @param navigateToForgotPassword 跳转到重置密码页面
 * @param navigateToFamily 登录成功对话框确认后跳转到家庭页面
 * @param isWarning 为 true 时（登录已过期被强制退出）先弹出警告对话框
 */
@Composable
fun LoginScreen(
    navigateToRegistry: () -> Unit,
    navigateToForgotPassword: () -> Unit,
    navigateToFamily: () -> Unit,
    isWarning: Boolean = false,
    viewModel: AuthViewModel = viewModel(factory = MyApplication.factory)
) {
    // Read once when the screen first composes. remember has no key, so later changes to the
    // stored profile never overwrite what the user is typing.
    var username by remember { mutableStateOf(TokenManager.userProfile.value.username) }
    // Starts empty on every new composition of the screen, so a password is never prefilled.
    var password by remember { mutableStateOf("") }
    var passwordVisible by remember { mutableStateOf(false) }  // 控制密码可见性
    // 登录过期警告，确认或取消后关闭
    var showWarning by remember(isWarning) { mutableStateOf(isWarning) }

    // Collected only while the lifecycle is at least STARTED; each new state recomposes the screen
    // and re-evaluates the when below.
    val authState by viewModel.authState.collectAsStateWithLifecycle()

    // Idle, Info and any other state fall to the empty branch, so no dialog shows and the form
    // stays usable.
    when (authState) {
        is WorkState.Success -> {
            // onDismiss does nothing, so this dialog stays as long as authState is Success;
            // confirm is the path that clears it and moves to the family page.
            MessageDialog(
                title = "用户登录成功",
                message = (authState as WorkState.Success).message,
                type = DialogType.SUCCESS,
                onConfirm = {
                    viewModel.setWorkState(WorkState.Idle)    // 重置业务状态，避免 Dialog 常驻。
                    navigateToFamily()
                },
                onDismiss = {},
                showDismiss = false
            )
        }
        is WorkState.Error -> {
            // The server message is wrapped with a prefix and a retry hint. Confirming returns to
            // Idle without navigating, and the username and password fields keep their typed
            // values.
            MessageDialog(
                title = "用户登录失败",
                message = "用户登录失败：\n ${(authState as WorkState.Error).message}\n请重试。",
                type = DialogType.ERROR,
                onConfirm = { viewModel.setWorkState(WorkState.Idle) },
                onDismiss = {},
                showDismiss = false
            )
        }
        is WorkState.Loading -> {
            // All callbacks are no-ops, so this dialog disappears only when the ViewModel moves
            // authState out of Loading.
            MessageDialog(
                title = "努力工作中",
                message = "页面加载中，请稍后。。。",
                type = DialogType.LOADING,
                onConfirm = {},
                onDismiss = {},
                showDismiss = false
            )
        }
        else -> {}
    }

    // Drawn independently of the authState branch above, so it can appear at the same time as one
    // of those dialogs.
    if (showWarning) {
        MessageDialog(
            title = "登录已过期",
            message = "登录已过期，请重新登录。",
            type = DialogType.WARNING,
            onConfirm = { showWarning = false },
            onDismiss = { showWarning = false }
        )
    }

    // The buttons sit in bottomBar so they stay pinned while the input column scrolls;
    // innerPadding keeps that column clear of both bars.
    Scaffold(
        topBar = {
            CenterAlignedTopAppBar(
                title = { Text("用户登录") },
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
            // 底部按钮区域：登录、注册、忘记密码
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // Enabled only when both fields contain a non-whitespace character; for example, a
                // password of three spaces keeps it disabled. The values are sent untrimmed, so a
                // username typed as " bob" reaches login with its leading space.
                Button(
                    onClick = { viewModel.login(username, password) },
                    enabled = username.isNotBlank() && password.isNotBlank(),
                    modifier = Modifier.fillMaxWidth()
                ) { Text(text = "登录", style = TextStyle(fontSize = 18.sp)) }
                Button(
                    onClick = navigateToRegistry,
                    modifier = Modifier.fillMaxWidth()
                ) { Text(text = "注册", style = TextStyle(fontSize = 18.sp)) }
                Button(
                    onClick = navigateToForgotPassword,
                    modifier = Modifier.fillMaxWidth()
                ) { Text(text = "忘记密码", style = TextStyle(fontSize = 18.sp)) }
            }
        }
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .padding(horizontal = 25.dp, vertical = 20.dp)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Spacer(modifier = Modifier.size(16.dp))
            // Edits change only the local username state, not the stored profile.
            OutlinedTextField(
                value = username,
                onValueChange = { username = it },
                label = { Text(text = "用户名") },
                modifier = Modifier.fillMaxWidth(),
                singleLine = true,
                textStyle = TextStyle(fontSize = 18.sp),
                keyboardOptions = KeyboardOptions.Default.copy(keyboardType = KeyboardType.Text)
            )

            Spacer(modifier = Modifier.size(16.dp))

            // The state always holds the plain text; only its on-screen display is masked, and the
            // keyboard is set to the Password type.
            OutlinedTextField(
                value = password,
                onValueChange = { password = it },
                label = { Text(text = "密码") },
                modifier = Modifier.fillMaxWidth(),
                singleLine = true,
                textStyle = TextStyle(fontSize = 18.sp),
                // 可见性切换按钮
                trailingIcon = {
                    val visibilityIcon =
                        if (passwordVisible) Icons.Filled.VisibilityOff else Icons.Filled.Visibility
                    IconButton(onClick = { passwordVisible = !passwordVisible }) {
                        // The icon shows the action a tap performs: a crossed eye while the
                        // password is visible, an open eye while it is hidden.
                        Icon(imageVector = visibilityIcon, contentDescription = "切换密码可见性")
                    }
                },
                visualTransformation = if (passwordVisible) {
                    VisualTransformation.None
                } else {
                    // Masks each character on screen only; the value passed to login is
                    // unaffected.
                    PasswordVisualTransformation()
                },
                keyboardOptions = KeyboardOptions.Default.copy(keyboardType = KeyboardType.Password)
            )
        }
    }
}
