/*
 * Holds ready-made composable lambdas for a dish detail screen: a title, a back icon, four button
 * labels and thumb-up and thumb-down icons. They are top-level values built once, so every screen
 * that passes them in shares the same instances.
 */
package com.brivafen.autodishes.dishgraphs.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.ThumbDown
import androidx.compose.material.icons.filled.ThumbUp
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

val titleText: @Composable () -> Unit = {
    Text(text = "菜品详情")
}

/**
 * Has no receiver, so it fits plain () -> Unit slots such as an icon slot.
 */
val detailBackIcon: @Composable () -> Unit = {
    Icon(imageVector = Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回")
}

/**
 * The RowScope receiver matches the content slot of Material3 buttons, so these labels can be
 * passed straight in as button content.
 */
val detailBackButtonText: @Composable RowScope.() -> Unit = {
    Text(text = "返回", fontSize = 18.sp)
}

val editButtonText: @Composable RowScope.() -> Unit = {
    Text(text = "编辑", fontSize = 18.sp)
}

val deleteButtonText: @Composable RowScope.() -> Unit = {
    Text(text = "删除", fontSize = 18.sp)
}

val backToListButtonText: @Composable RowScope.() -> Unit = {
    Text(text = "返回列表", fontSize = 18.sp)
}

/**
 * Both thumb icons share this 26.dp size and tint; change both together to keep them matching.
 */
val thumbUpIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Default.ThumbUp,
        contentDescription = "赞",
        modifier = Modifier.size(26.dp),
        tint = Color(0xFF9370DB)
    )
}

val thumbDownIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Default.ThumbDown,
        contentDescription = "踩",
        modifier = Modifier.size(26.dp),
        tint = Color(0xFF9370DB)
    )
}
