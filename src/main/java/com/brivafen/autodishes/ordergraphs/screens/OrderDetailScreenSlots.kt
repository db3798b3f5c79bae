/*
 * Holds the order detail screen's fixed title, back icon and button labels as composable lambda
 * values, so the screen passes finished pieces into its slots instead of building text and icons
 * inline. The receiver type decides where each piece fits: plain lambdas go into title and
 * navigation-icon slots, and RowScope lambdas go into button content slots.
 */
package com.brivafen.autodishes.ordergraphs.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

/**
 * Define the composable functions for the [com.brivafen.autodishes.ordergraphs.screens.OrderDetailScreen].
 */
  object OrderDetailScreenSlots {
    /**
     * With no receiver, this fits any slot typed as a plain composable lambda.
     */
    internal val orderDetailTitle: @Composable() (() -> Unit) = {
        Text(text = "用餐详情")
    }

    /**
     * Accessibility services announce the contentDescription for this icon.
     */
    internal val backIcon: @Composable() (() -> Unit) = {
        Icon(
            imageVector = Icons.AutoMirrored.Default.ArrowBack,
            contentDescription = "返回"
        )
    }

    /**
     * The RowScope receiver lets this be passed straight into a Material3 button's content slot.
     */
    internal val addOneMoreOrderText: @Composable() (RowScope.() -> Unit) = {
        Text(
            text = "再来一单",
            fontSize = 18.sp
        )
    }

    /**
     * This label uses the same 18.sp size and RowScope form as the label above, so the screen's
     * buttons match.
     */
    internal val deleteRecordText: @Composable() (RowScope.() -> Unit) = {
        Text(
            text = "删除这个记录",
            fontSize = 18.sp
        )
    }

    internal val backToListText: @Composable() (RowScope.() -> Unit) = {
        Text(
            text = "返回列表",
            fontSize = 18.sp
        )
    }
}
