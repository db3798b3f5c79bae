/*
 * Renders the registration form and reports its results through the given callbacks. The four
 * inputs live in remembered local state. Username and phone checks are recomputed on every
 * recomposition, and their results gate both the register button and the code-request button.
 * Pressing register or requesting a code hands the current text to the AuthViewModel. The dialogs
 * shown above the form are driven only by the model's authState, which each confirmable dialog
 * resets to Idle.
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
import androidx.compose.material.icons.automirrored.filled.ArrowBack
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
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.brivafen.autodishes.MyApplication
import com.brivafen.autodishes.authgraphs.viewmodel.AuthViewModel
import com.brivafen.autodishes.data.WorkState
import com.brivafen.autodishes.utils.CountdownButton
import com.brivafen.autodishes.utils.DialogType
import com.brivafen.autodishes.utils.MessageDialog
import com.brivafen.autodishes.utils.ValidationResult
import com.brivafen.autodishes.utils.ValidationUtils

/**
 * 注册页面
 *
 * 页面输入（用户名、手机号、验证码、密码）保存在本地状态中，
 * 通过 collectAsState 监听 model.authState，并根据状态弹出对应的对话框。
 *
 * 跳转逻辑：
 * - onBackClick： 点击返回图标或“返回登录”按钮时调用
 * - onSuccess： 注册成功对话框确认后调用
 *
 * 错误处理：
 * - 当 authState 为 Error 时弹窗提示用户注册失败原因，点击确定后重置为 WorkState.Idle。
 *
 * @param model 通过 MyApplication.factory 获取的 AuthViewModel，默认使用 viewModel(factory = MyApplication.factory)。
 * @param onBackClick 返回上一个页面的回调。
 * @param onSuccess 注册成功时的回调。调用前会将 model 的业务状态设置为 WorkState.Idle。
 */
@Composable
fun RegisterScreen(
    model: AuthViewModel = viewModel(factory = MyApplication.factory),// 确保在有稳定owner的位置调用
    onBackClick: () -> Unit,    // 返回上一个页面的回调
    onSuccess: () -> Unit       // 注册成功后的回调
) {
    // These use plain remember, so they last while this composable stays in composition; they are
    // not saved across activity recreation.
    val username = remember { mutableStateOf("") }      // 用户名文本框
    val phone    = remember { mutableStateOf("") }      // 用户手机号文本框
    val code     = remember { mutableStateOf("") }      // 用户验证码文本框
    // Nothing on this screen writes this except the PasswordSettingSection callback, so it holds
    // whatever that section last reported, and stays empty until it reports.
    val password = remember { mutableStateOf("") }      // 用户密码文本框

    // 输入合法性校验与错误提示
    val usernameValidation = remember { mutableStateOf(ValidationResult()) }
    // The initial ValidationResult() here is never shown, because the two assignments below
    // replace it in the same composition before any field reads it.
    val phoneValidation = remember { mutableStateOf(ValidationResult()) }

    // Validation runs again on each recomposition. For example, typing one character updates
    // username, which recomposes the screen, and the fresh result is in place before the text
    // field and button read it.
    usernameValidation.value = ValidationUtils.validateUsername(username.value)
    phoneValidation.value = ValidationUtils.validatePhone(phone.value)


    // 页面状态检测
    // 监听 ViewModel 中的 authState，根据状态弹出对应的对话框。
    val state = model.authState.collectAsState().value

    // Each dialog is composed alongside the Scaffold rather than inside it. Any state not matched
    // below, such as WorkState.Idle, shows no dialog.
    when (state) {
        is WorkState.Success -> {
            // The message reads username.value when the dialog is shown, which works because the
            // field keeps its text after register is pressed. With an empty onDismiss and
            // showDismiss false, confirm is the only way out of this dialog.
            MessageDialog(
                title = "用户注册成功",
                message = "用户：${username.value} 注册成功\n请点击登录按钮进行用户登录。",
                type = DialogType.SUCCESS,
                onConfirm = {
                    model.setWorkState(WorkState.Idle)  // 重置业务状态，避免 Dialog 常驻。
                    onSuccess()                         // 通知注册成功
                },
                onDismiss = {},
                showDismiss = false
            )
        }
        is WorkState.Error -> {
            // Confirm sets model.authState back to Idle. The dialog remains as long as authState
            // stays Error.
            MessageDialog(
                title = "用户注册失败",
                message = "用户注册失败：\n ${state.message}\n请重试。",
                type = DialogType.ERROR,
                onConfirm = { model.setWorkState(WorkState.Idle) },
                onDismiss = {},
                showDismiss = false
            )
        }
        is WorkState.Loading -> {
            // Confirm and dismiss both do nothing here, so this dialog stays up until the model
            // itself moves authState off Loading.
            MessageDialog(
                title = "努力工作中",
                message = "页面加载中，请稍后。。。",
                type = DialogType.LOADING,
                onConfirm = {},
                onDismiss = {},
                showDismiss = false
            )
        }
        is WorkState.Info -> {
            // This shows state.message as given and, like the error dialog, returns to Idle on
            // confirm without calling either navigation callback.
            MessageDialog(
                title = "信息提示",
                message = state.message,
                type = DialogType.INFO,
                onConfirm = { model.setWorkState(WorkState.Idle) },
                onDismiss = {},
                showDismiss = false
            )
        }
        else -> {}
    }


    // The buttons sit in bottomBar so they stay in view while the form content scrolls beneath
    // them.
    Scaffold(
        topBar = {
            CenterAlignedTopAppBar(
                title = { Text("注册") },
                navigationIcon = {
                    IconButton(onClick = onBackClick) {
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
            // 底部按钮区域：注册、返回登录
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.Start
            ) {
                // The arguments go in the order username, password, phone, code, which differs
                // from the order of the fields on screen. Keep this matched to register's
                // parameter order when changing either one. The code field does not gate the
                // button. For example, a valid username and phone with password "" leave it
                // disabled.
                Button(
                    onClick = {
                        model.register(
                            username.value,
                            password.value,
                            phone.value,
                            code.value
                        )
                    },
                    enabled = usernameValidation.value.isValid
                            && phoneValidation.value.isValid
                            && !password.value.isBlank(),  // 使用 !password.value.isBlank() 自动设置按钮状态
                    modifier = Modifier.fillMaxWidth()
                ) { Text(text = "注册", style = TextStyle(fontSize = 18.sp)) }
                // This calls the same callback as the top-bar icon and leaves authState unchanged,
                // so any dialog showing at that moment is not reset.
                Button(
                    onClick = onBackClick,
                    modifier = Modifier.fillMaxWidth()
                ) { Text(text = "返回登录", style = TextStyle(fontSize = 18.sp)) }
            }
        }
    ) { innerPadding ->
        // 主体内容区域：表单输入字段
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .padding(horizontal = 25.dp, vertical = 20.dp)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // This one value sets the gap between the form sections.
            val padding = 16.dp

            Spacer(Modifier.size(padding))

            // When errorMessage is null, an empty Text is still placed as supporting text. The
            // error styling follows isValid directly, so it can appear before the user has typed
            // anything.
            OutlinedTextField(
                value = username.value,
                onValueChange = { username.value = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("用户名") },
                singleLine = true,
                keyboardOptions = KeyboardOptions.Default.copy(keyboardType = KeyboardType.Text),
                supportingText = {
                    Text(text = usernameValidation.value.errorMessage ?: "", fontSize = 12.sp)
                },
                isError = !usernameValidation.value.isValid
            )

            Spacer(Modifier.size(padding))

            // KeyboardType.Number only chooses the keyboard; pasted or typed non-digits still
            // reach phone and are judged by validatePhone.
            OutlinedTextField(
                value = phone.value,
                onValueChange = { phone.value = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("手机号") },
                singleLine = true,
                keyboardOptions = KeyboardOptions.Default.copy(keyboardType = KeyboardType.Number),
                supportingText = {
                    Text(text = phoneValidation.value.errorMessage ?: "", fontSize = 12.sp)
                },
                isError = !phoneValidation.value.isValid
            )

            // 验证码输入框
            OutlinedTextField(
                value = code.value,
                onValueChange = { code.value = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("验证码") },
                singleLine = true,
                textStyle = TextStyle(fontSize = 18.sp),
                keyboardOptions = KeyboardOptions.Default.copy(keyboardType = KeyboardType.Number)
            )

            // 验证码获取按钮
            val canRequestCode = phoneValidation.value.isValid
            // This depends only on phone validity, not on the username or password. The request
            // sends the current phone text with the purpose "register".
            CountdownButton(
                modifier = Modifier
                    .align(Alignment.End)
                    .padding(top = 8.dp),
                initialText = "点击获取验证码",
                enabled = canRequestCode,
                onClickAction = { model.validationCodeRequest(phone.value, "register") }
            )

            Spacer(Modifier.size(padding))

            // The password enters screen state only through this callback, and this screen never
            // writes back into the section.
            PasswordSettingSection(
                onValidPasswordChange = { password.value = it }
            )
        }
    }
}
