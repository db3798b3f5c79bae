/*
 * Renders one form screen that serves four account actions, chosen by the style string:
 * "password", "phone", "forgot" and "delete". On each composition it works out the title, which
 * fields are editable or shown, and whether submit is enabled, using the style and the current
 * input. It then prefills username and phone from the view model's userProfile. Submit passes the
 * inputs to the matching AuthViewModel call, except for "delete", which first asks for
 * confirmation in a warning dialog. The view model's authState picks one result dialog: the
 * Success, Error and Info dialogs set it back to Idle on confirm, and Success also logs out and
 * calls onLogoff.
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
import androidx.compose.runtime.LaunchedEffect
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
import com.brivafen.autodishes.authgraphs.viewmodel.AuthViewModel
import com.brivafen.autodishes.data.WorkState
import com.brivafen.autodishes.utils.CountdownButton
import com.brivafen.autodishes.utils.DialogType
import com.brivafen.autodishes.utils.MessageDialog
import com.brivafen.autodishes.utils.ValidationResult
import com.brivafen.autodishes.utils.ValidationUtils

/**
 * A style other than the four handled strings matches no branch. The title then stays empty, the
 * field flags keep their defaults, submit stays disabled from its initial false, and its click
 * does nothing. onLogoff runs only after a Success dialog is confirmed.
 */
@Composable
fun UpdateUserScreen(
    style: String = "password",
    onBackClick: () -> Unit,
    onLogoff: () -> Unit,//注销处理 直接进行退出登录
    viewModel: AuthViewModel = viewModel(
        factory = MyApplication.factory
    ),
) {
    // These are plain locals, not state. They are reassigned from style on every recomposition, so
    // they need no remember and cannot go stale.
    var title = ""
    var usernameEditable = false
    var phoneEditable = true
    var showPasswordField = true
    var showNewPasswordSection = true

    //准备弹出确认注销对话框
    var showDeleteDialog by remember { mutableStateOf(false) }

    // The field values survive recomposition. The remembered submit, countdown and delete lambdas
    // read them through the delegates when they run, so they send the latest input even though
    // they are not recreated.
    var username by remember { mutableStateOf("") }
    var phone by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var newPassword by remember { mutableStateOf("") }

    var validationCode by remember { mutableStateOf("") }
    // The initial ValidationResult is only a starting value; the line below overwrites it from
    // phone on every pass.
    var phoneValidation by remember { mutableStateOf(ValidationResult()) }  // 验证状态

    var passwordVisible by remember { mutableStateOf(false) }  // 控制密码可见性
    // This is kept as state but reassigned in each branch below from the current inputs. It starts
    // false, which is the value an unmatched style keeps.
    var submitEnabled by remember { mutableStateOf(false) }

    // 输入校验
    phoneValidation = ValidationUtils.validatePhone(phone)
    // Worked case: with style "phone", a non-blank password and a phone that validatePhone
    // rejects, submitEnabled is false; once the phone passes, submit turns on. For "forgot",
    // username, newPassword and the phone check must all pass.
    when (style) {
        "password" -> {
            title = "修改密码"
            usernameEditable = false
            phoneEditable = false
            showPasswordField = true
            showNewPasswordSection = true
            // The phone field is disabled here, so changePassword receives the profile phone
            // loaded by the effect below.
            submitEnabled = password.isNotBlank() && newPassword.isNotBlank()
        }
        "phone" -> {
            title = "更新手机号码"
            usernameEditable = false
            phoneEditable = true
            showPasswordField = true
            // PasswordSettingSection is hidden, so newPassword stays blank and updatePhoneNumber
            // does not take it.
            showNewPasswordSection = false
            submitEnabled =
                password.isNotBlank() && phoneValidation.isValid
        }
        "forgot" -> {
            title = "重置密码"
            // This is the only style that lets the username be typed; the effect below still
            // prefills it from the profile.
            usernameEditable = true
            phoneEditable = true
            showPasswordField = false
            showNewPasswordSection = true
            submitEnabled = username.isNotBlank() &&
                    newPassword.isNotBlank() &&
                    phoneValidation.isValid
        }
        "delete" -> {
            title =  "注销用户"
            usernameEditable = false
            phoneEditable = false
            showPasswordField = true
            showNewPasswordSection = false
            // Only the current password gates submit here; pressing it opens the confirmation
            // dialog instead of calling the view model.
            submitEnabled = password.isNotBlank()
        }
    }

    // 加载初始数据
    val userItem = viewModel.userProfile.collectAsStateWithLifecycle()
    // This must follow the when block because it reads phoneEditable. Editable styles start with
    // an empty phone for the user to type, and the others show the profile number. The key is the
    // State holder rather than its value, so a later profile emission on the same holder does not
    // rerun it.
    LaunchedEffect(key1 = userItem) {
        username = userItem.value.username
        phone = if(phoneEditable) "" else userItem.value.phoneNumber
    }

    // This is read with by, so a change in authState recomposes the screen and swaps the dialog
    // below.
    val authState by viewModel.authState.collectAsStateWithLifecycle()



    // One dialog is chosen per authState. The Error and Info confirms set authState back to Idle.
    // The Loading dialog has no-op handlers, so only a state change removes it.
    when (authState) {
        is WorkState.Success -> {
            // Worked text: for style "password" this reads "修改密码 成功！".
            val msg = "$title 成功！"
            // Order in onConfirm matters. Resetting to Idle first stops this dialog from rendering
            // again; logout then clears the user data and onLogoff leaves. Any Success state seen
            // here, whatever set it, ends the session.
            MessageDialog(
                title = "操作成功！",
                message = msg,
                type = DialogType.SUCCESS,
                onConfirm = {
                    // 重置状态！！！
                    viewModel.setWorkState(WorkState.Idle)

                    //成功后清除用户信息
                    viewModel.logout()
                    //退出登录
                    onLogoff()
                },
                onDismiss = {},
                showDismiss = false
            )
        }

        is WorkState.Error -> {
            val errorMsg = (authState as WorkState.Error).message
            // Worked text: with title 修改密码 and message "timeout" the body becomes "修改密码 失败！\n
            // timeout\n请重试。", three lines with a leading space on the second.
            val msg = title + " 失败！\n " + errorMsg + "\n请重试。"
            // Only confirm is offered because showDismiss is false. Without the Idle reset, this
            // dialog would reappear on every recomposition while authState stays Error.
            MessageDialog(
                title = "操作失败",
                message = msg,
                type = DialogType.ERROR,
                onConfirm = {
                    // 重置状态！！！
                    viewModel.setWorkState(WorkState.Idle)
                },
                onDismiss = {},
                showDismiss = false
            )
        }

        is WorkState.Loading ->
            MessageDialog(
                title = "努力工作中",
                message = "页面加载中，请稍后。。。",
                type = DialogType.LOADING,
                onConfirm = {},
                onDismiss = {

                },
                showDismiss = false
            )

        is WorkState.Info -> MessageDialog(
            title = "信息提示",
            message = (authState as WorkState.Info).message,
            type = DialogType.INFO,
            onConfirm = {
                // 重置状态！！！
                viewModel.setWorkState(WorkState.Idle)
            },
            onDismiss = {},
            showDismiss = false
        )
        //不显示任何对话框
        else -> {}
    }

    // 页面主体内容
    Scaffold(
        topBar = {
            CenterAlignedTopAppBar(
                title = {
                    Text(text = title)
                },
                navigationIcon = {
                    IconButton(onClick = onBackClick) {
                        // The arrow only calls onBackClick; it leaves authState and the view model
                        // untouched.
                        Icon(
                            Icons.AutoMirrored.Filled.ArrowBack,
                            contentDescription = "返回上一级"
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
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // The click lambda is remembered per style and viewModel, so typing does not
                // recreate it, yet it still sends the current field values.
                Button(
                    onClick = remember(style,viewModel) {
                        {
                            // Argument order differs per call: changePassword takes the old
                            // password first and resetPassword the username first. The "delete"
                            // branch only raises showDeleteDialog.
                            when (style) {
                                "password" ->
                                    viewModel.changePassword(password, newPassword, phone, validationCode)
                                "phone" ->
                                    viewModel.updatePhoneNumber(password, phone, validationCode)
                                "forgot" ->
                                    viewModel.resetPassword(username, phone, newPassword, validationCode)
                                "delete" ->
                                    showDeleteDialog = true
                            }
                        }
                    },
                    enabled = submitEnabled,
                    modifier = Modifier.fillMaxWidth()
                ) {
                    Text(text = "提交")
                }

                // Cancel shares onBackClick with the top bar arrow, so both leave the screen the
                // same way.
                Button(
                    onClick = onBackClick,
                    modifier = Modifier.fillMaxWidth()
                ) {
                    Text(text = "取消")
                }
            }
        }
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .padding(horizontal = 25.dp, vertical = 20.dp)
                .verticalScroll(rememberScrollState()),  // 添加垂直滚动
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Spacer(modifier = Modifier.size(16.dp))
            // This field is enabled only in the forgot style; elsewhere it shows the profile
            // username read-only.
            OutlinedTextField(
                value = username,
                onValueChange = { username = it },
                label = {
                    Text(text = "用户名")
                },
                modifier = Modifier.fillMaxWidth(),
                enabled = usernameEditable,
                singleLine = true,
                textStyle = TextStyle(fontSize = 18.sp),
                keyboardOptions = KeyboardOptions.Default.copy(keyboardType = KeyboardType.Text)
            )

            Spacer(modifier = Modifier.size(16.dp))

            // Its error flag and supporting text both come from phoneValidation. The message shows
            // only when errorMessage is non-null and not blank.
            OutlinedTextField(
                value = phone,
                onValueChange = { phone = it },
                label = {
                    Text(text = "手机号")
                },
                modifier = Modifier.fillMaxWidth(),
                enabled = phoneEditable,
                singleLine = true,
                textStyle = TextStyle(fontSize = 18.sp),
                keyboardOptions = KeyboardOptions.Default.copy(keyboardType = KeyboardType.Number),
                isError = !phoneValidation.isValid,
                supportingText = {
                    if (phoneValidation.errorMessage != null && phoneValidation.errorMessage!!.isNotBlank())
                        Text(
                            text = phoneValidation.errorMessage!!,
                            fontSize = 12.sp
                        )
                }
            )

            // The code field is shown and editable for every style, since each of the four
            // submissions sends validationCode.
            OutlinedTextField(
                value = validationCode,
                onValueChange = { validationCode = it },
                label = {
                    Text(text = "验证码")
                },
                modifier = Modifier.fillMaxWidth(),
                singleLine = true,
                textStyle = TextStyle(fontSize = 18.sp),
                keyboardOptions = KeyboardOptions.Default.copy(keyboardType = KeyboardType.Number)
            )
            //现在手机号已经合格，可以生成校验码了
            CountdownButton(
                enabled = phoneValidation.isValid,
                initialText = "点击获取验证码",
                modifier = Modifier
                    .align(Alignment.End)
                    .padding(top = 8.dp),
                onClickAction =
                    remember(viewModel,style) {
                        {
                            // This passes style together with the phone for the code request. The
                            // button is enabled only while phoneValidation passes, and the
                            // remembered lambda reads the phone typed at click time.
                            viewModel.validationCodeRequest(phone, style)
                        }
                    }
            )

            Spacer(
                modifier = Modifier.size(16.dp)
            )

            // The password field is hidden only in "forgot", the one action whose call takes no
            // current password.
            if (showPasswordField) {
                OutlinedTextField(
                    value = password,
                    onValueChange = {
                        password = it
                    },
                    label = {
                        Text(text = "密码")
                    },

                    modifier = Modifier
                        .fillMaxWidth(),
                    singleLine = true,
                    // 添加可见性切换按钮
                    trailingIcon = {
                        val visibilityIcon =
                            if (passwordVisible) Icons.Filled.VisibilityOff else Icons.Filled.Visibility

                        IconButton(
                            onClick = { passwordVisible = !passwordVisible }
                        ) {
                            // The icon shows VisibilityOff while the text is visible and
                            // Visibility while it is masked.
                            Icon(
                                imageVector = visibilityIcon,
                                contentDescription = "切换密码可见性"
                            )
                        }
                    },
                    // 动态切换可见性
                    visualTransformation = if (passwordVisible) {
                        VisualTransformation.None
                    } else {
                        PasswordVisualTransformation()
                    },
                    keyboardOptions = KeyboardOptions.Default.copy(keyboardType = KeyboardType.Password)
                )
            }

            Spacer(modifier = Modifier.size(16.dp))

            if (showNewPasswordSection) {
                // newPassword is set only through this callback. Until it fires, newPassword stays
                // blank and keeps submit disabled for the password and forgot styles.
                PasswordSettingSection(
                    onValidPasswordChange = { newPassword = it }
                )
            }

        }
    }

    //真的要删除用户就执行下面的操作
    if (showDeleteDialog) {
        // Worked text: for username "u1" the message names 【u1】 in the warning and again in the
        // closing question.
        val msg =
            "彻底删除【" + username + "】的用户数据，该操作不可恢复。\n请三思而后行。\n是否真的彻底删除账户：" + username + "？"
        MessageDialog(
            title = "删除用户",
            message = msg,
            type = DialogType.WARNING,
            onConfirm = remember(viewModel) {
                {
                    // The dialog is hidden before deletion starts, so afterwards only the Loading
                    // and result dialogs driven by authState appear.
                    showDeleteDialog = false
                    // The password comes from the password field. The phone is the profile number,
                    // because the phone field is disabled for delete.
                    viewModel.deleteAccount(password, phone, validationCode)
                }
            },
            onDismiss = {
                showDeleteDialog = false
            },
            showDismiss = true
        )
    }



}
