/*
 * Collects a new password with a hidden confirm field and a show-password checkbox, holding all
 * three values in remembered Compose state. On every recomposition the password is re-checked by
 * ValidationUtils, and that result drives the error flag and helper text under the first field. A
 * derived value is sent to the caller through a launched effect, only when that value changes.
 * Showing the password removes the confirm field and clears its text.
 */
package com.brivafen.autodishes.authgraphs.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Checkbox
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.brivafen.autodishes.utils.ValidationResult
import com.brivafen.autodishes.utils.ValidationUtils

/**
 * 密码设置组件。
 *
 * - 单字段密码输入和确认密码输入，带密码可见性切换。
 * - 实时验证密码输入并显示反馈。
 * - 仅当两次输入一致且不为空时传递密码，否则传递空字符串。
 * - 显示密码时不需要确认密码。
 *
 * @param onValidPasswordChange 当有效密码变更时，使用该密码调用。
 */
@Composable
fun PasswordSettingSection(
    onValidPasswordChange: (String) -> Unit
) {
    // State lives in remember, so it survives recomposition but is reset when the section leaves
    // the composition.
    var password by remember { mutableStateOf("") }
    var confirmPassword by remember { mutableStateOf("") }
    var isPasswordVisible by remember { mutableStateOf(false) }
    // 密码验证结果
    var passwordCheck by remember { mutableStateOf(ValidationResult()) }
    // 对密码进行实时验证
    passwordCheck = ValidationUtils.validatePassword(password)

    // 验证结果（单独计算，减少无效重算）
    val validPassword = remember(password, confirmPassword, isPasswordVisible) {
        // The reported value depends only on these three states, not on passwordCheck; visible
        // mode reports the raw text, even blank.
        if (isPasswordVisible) {
            // 显示模式下，简单取当前密码
            password
        } else {
            // 非显示模式下，确保密码不为空且与确认密码一致
            if (password == confirmPassword && password.isNotBlank()) {
                // Example: password "abc1" with confirm "abc1" reports "abc1"; confirm "abc" or a
                // blank pair reports "".
                password
            } else {
                ""
            }
        }
    }
    // Keyed on the derived value, so the callback runs once at first composition with "" and again
    // only when the value differs. Repeats of the same value are not reported again. A new
    // callback instance alone does not restart the effect.
    LaunchedEffect(validPassword) {
        onValidPasswordChange(validPassword)
    }
    // A blank confirm field is never flagged, so an untouched field shows no error; password "abc"
    // with confirm "ab" is flagged.
    val confirmError = remember(password, confirmPassword, isPasswordVisible){
        // 确认密码与密码不一致时标记错误
        !isPasswordVisible && confirmPassword.isNotBlank() && (password != confirmPassword)
    }

    Column(
        modifier = Modifier.fillMaxWidth()
    ) {
        // The helper text falls back to "" when the check has no message.
        OutlinedTextField(
            value = password,
            onValueChange = { password = it },
            modifier = Modifier.fillMaxWidth(),
            textStyle = TextStyle(fontSize = 18.sp),
            label = { Text("密码") },
            supportingText = {
                Text(
                    text = passwordCheck.errorMessage ?: "",
                    fontSize = 12.sp
                )
            },
            isError = !passwordCheck.isValid,
            visualTransformation = if (isPasswordVisible) {
                VisualTransformation.None
            } else {
                PasswordVisualTransformation()
            },
            keyboardOptions = KeyboardOptions.Default.copy(
                keyboardType = KeyboardType.Password
            ),
            singleLine = true
        )
        Spacer(modifier = Modifier.size(18.dp))
        // 确认密码框（仅非显示模式显示）
        if (!isPasswordVisible) {
            // This field is composed only in hidden mode, matching the derivation above, where
            // visible mode skips the match check.
            OutlinedTextField(
                value = confirmPassword,
                onValueChange = { confirmPassword = it },
                modifier = Modifier.fillMaxWidth(),
                textStyle = TextStyle(fontSize = 18.sp),
                label = { Text("确认密码") },
                isError = confirmError,
                visualTransformation = PasswordVisualTransformation(),
                keyboardOptions = KeyboardOptions.Default.copy(
                    keyboardType = KeyboardType.Password
                ),
                singleLine = true
            )
            Spacer(modifier = Modifier.size(10.dp))
        }
        // 显示密码切换
        Column(
            modifier = Modifier.fillMaxWidth(),
            horizontalAlignment = Alignment.Start,
        ) {
            Row(
                verticalAlignment = Alignment.CenterVertically
            ) {
                Checkbox(
                    checked = isPasswordVisible,
                    onCheckedChange = {
                        isPasswordVisible = it
                        if (isPasswordVisible) {
                            // Clearing here means switching back to hidden mode starts with an
                            // empty confirm. Example: visible "abc" reports "abc". After
                            // unchecking, the empty confirm fails the match and "" is reported
                            // until the user retypes "abc".
                            confirmPassword = ""
                        }
                    }
                )
                Text(
                    text = "显示密码"
                ,modifier = Modifier.padding(start = 8.dp),
                    fontSize = 16.sp,
                )
            }
        }
    }
}
