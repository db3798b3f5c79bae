/*
 * Compose text button that runs the click action, then disables itself and shows the seconds
 * remaining until it can be tapped again. Two remembered states drive it: the counting flag and
 * the remaining seconds. A LaunchedEffect keyed on the flag decrements the seconds once per
 * second, then resets both states and calls the finish callback.
 */
package com.brivafen.autodishes.utils

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay

/**
 * 倒计时持续性按钮
 *
 * @param modifier Modifier
 * @param initialText 非倒计时状态下显示的文本
 * @param enabled 非倒计时状态下是否允许按钮点击
 * @param countdownSeconds 倒计时持续的秒数
 * @param onClickAction 按钮点击时触发的操作
 * @param onCountdownFinish 倒计时结束后触发的操作
 */
@Composable
fun CountdownButton(
    modifier: Modifier = Modifier,
    initialText: String = "点击获取验证码",
    enabled: Boolean = true,
    countdownSeconds: Int = 60,
    onClickAction: () -> Unit = {},
    onCountdownFinish: () -> Unit = {}
) {
    // 是否启动倒计时
    var isCountingDown by remember { mutableStateOf(false) }
    // 剩余秒数
    var remainingSeconds by remember { mutableIntStateOf(countdownSeconds) }

    // 倒计时逻辑
    LaunchedEffect(isCountingDown) {
        // 当不是计数中或已经没有剩余秒数时不执行倒计时逻辑
        if (!isCountingDown || remainingSeconds <= 0) {
            // The effect also runs on first composition and after the flag returns to false, so
            // this exit keeps the loop from running then.
            return@LaunchedEffect
        }

        // 启动倒计时：每1s减去1;到 0 s时退出循环
        while (remainingSeconds > 0) {
            // With 60 seconds the label reads 60, then 59 one second later, and so on until 0.
            delay(1000L)
            remainingSeconds--
        }


        isCountingDown = false
        // Reset so the next tap counts down from the full count again.
        remainingSeconds = countdownSeconds
        // 执行倒计时结束后的动作
        onCountdownFinish()
    }

    val text = if (isCountingDown) {
        "${remainingSeconds}秒后重试"
    } else {
        initialText
    }

    // 按钮是否允许被点击
    val buttonEnabled = enabled && !isCountingDown

    // 按钮本体呈现
    TextButton(
        onClick = {
            onClickAction()
            isCountingDown = true
        },
        modifier = modifier,
        enabled = buttonEnabled
    ) {
        // Text is primary-coloured when clickable and faded to half alpha when the caller disables
        // it or a countdown is running.
        Text(
            text = text,
            color = if (buttonEnabled) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurface.copy(alpha = 0.5f),
            fontSize = 18.sp
        )
    }
}
