/*
 * Holds fixed texts and an icon as top-level composable lambdas, each created once and passed into
 * slot parameters. Those with a RowScope receiver fit row-shaped slots such as a Material 3
 * button's content, while the plain ones fit title or icon slots.
 */
package com.brivafen.autodishes.authgraphs.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

// Shared composable lambdas used by the user profile screen.

internal val userProfileTitle: @Composable () -> Unit = {
    Text("用户资料")
}

/**
 * The content description is what accessibility services read, since the arrow shows no text.
 */
internal val backIcon: @Composable () -> Unit = {
    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回")
}

/**
 * This label and the next five share 18sp and inherit the surrounding content color.
 */
internal val changePasswordLabel: @Composable RowScope.() -> Unit = {
    Text(
        text = "修改密码",
        fontSize = 18.sp
    )
}

internal val updatePhoneNumberLabel: @Composable RowScope.() -> Unit = {
    Text(
        text = "更新手机号码",
        fontSize = 18.sp
    )
}

internal val updateHouseholdNameLabel: @Composable RowScope.() -> Unit = {
    Text(
        text = "更新家庭名称",
        fontSize = 18.sp
    )
}

internal val logOutLabel: @Composable RowScope.() -> Unit = {
    Text(
        text = "退出登录",
        fontSize = 18.sp
    )
}

internal val deregisterUserLabel: @Composable RowScope.() -> Unit = {
    Text(
        text = "注销用户",
        fontSize = 18.sp
    )
}

internal val backLabel: @Composable RowScope.() -> Unit = {
    Text(
        text = "返回",
        fontSize = 18.sp
    )
}

/**
 * The color is read from MaterialTheme during composition, so it follows the active scheme;
 * primary sets confirm apart from cancel's onBackground.
 */
internal val confirmLabel: @Composable RowScope.() -> Unit = {
    Text(
        text = "确定",
        fontSize = 18.sp,
        color = MaterialTheme.colorScheme.primary
    )
}

internal val cancelLabel: @Composable RowScope.() -> Unit = {
    Text(
        text = "取消",
        fontSize = 18.sp,
        color = MaterialTheme.colorScheme.onBackground
    )
}

/**
 * At 20sp, larger than the 18sp action labels, and without RowScope so it fits a plain title slot.
 */
internal val changeHouseholdNameTitle: @Composable () -> Unit = {
    Text(
        text = "修改家庭名称",
        fontSize = 20.sp
    )
}
