/*
 * Gathers the order list screen's fixed texts and icons as composable lambda values that the
 * screen hands to its slots. Each lambda's receiver type decides where it can be placed. One with
 * no receiver fits icon, title and menu-item slots, RowScope fits button content, and
 * LazyItemScope fits an entry inside a lazy list. The lambdas only draw; clicks, layout and state
 * belong to whichever component receives them.
 */
package com.brivafen.autodishes.ordergraphs.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Define the composable functions for the [com.brivafen.autodishes.ordergraphs.screens.OrderListScreen].
 */
  object OrderListScreenSlots {
    /**
     * Unlike the detail screen's back icon, this one's content description is an English phrase,
     * and that phrase is what accessibility services announce.
     */
    internal val backIcon: @Composable() (() -> Unit) = {
        Icon(
            imageVector = Icons.AutoMirrored.Default.ArrowBack,
            contentDescription = "back to last page",
        )
    }

    /**
     * The decorative brackets and spaces are part of the string, so anything that finds this
     * button by its text must match them exactly or use a substring.
     */
    internal val goCookText: @Composable() (RowScope.() -> Unit) = {
        Text(
            text = "》》》 去 做 饭 《《《",
            fontSize = 18.sp
        )
    }

    internal val familyText: @Composable() (RowScope.() -> Unit) = {
        Text(
            text = "查看我家庭",
            fontSize = 18.sp
        )
    }

    internal val recipeBookText: @Composable() (RowScope.() -> Unit) = {
        Text(
            text = "查看我的菜谱书",
            fontSize = 18.sp
        )
    }

    /**
     * The LazyItemScope receiver limits this to an item block of a lazy list. Passing a bare
     * TextStyle replaces the theme's local text style, so only lineHeight and the explicit
     * arguments apply. 42.sp is 1.5 × the 28.sp font size, which spaces out the two lines split by
     * the newline.
     */
    internal val emptyHistoryText: @Composable() (LazyItemScope.() -> Unit) = {
        Text(
            text = "暂无用餐历史\n请点击下方按钮去做饭",
            modifier = Modifier
                .fillMaxWidth()
                .padding(20.dp),
            color = MaterialTheme.colorScheme.primary,
            fontSize = 28.sp,
            textAlign = TextAlign.Center,
            style = TextStyle(lineHeight = 42.sp)
        )
    }

    /**
     * 32.dp enlarges the icon beyond the 24.dp Icon default. The 0.7f alpha dims the onBackground
     * tint to 70% opacity.
     */
    internal val menuIcon: @Composable() (() -> Unit) = {
        Icon(
            imageVector = Icons.Default.Menu,
            contentDescription = "功能菜单",
            modifier = Modifier.size(32.dp),
            tint = MaterialTheme.colorScheme.onBackground.copy(alpha = 0.7f)
        )
    }

    /**
     * There is no receiver here, so this fits a plain composable slot rather than a button's
     * RowScope content.
     */
    internal val userInfoText: @Composable() (() -> Unit) = {
        Text(
            text = "用户信息",
            fontSize = 18.sp
        )
    }

    internal val searchHistoryText: @Composable() (() -> Unit) = {
        Text(
            text = "搜索用餐历史",
            fontSize = 18.sp,
        )
    }

    /**
     * Without a fontSize, this text follows the surrounding text style, unlike the 18.sp labels
     * around it.
     */
    internal val searchNameDishText: @Composable() (() -> Unit) = {
        Text(text = "搜索人名和菜品名")
    }

    /**
     * With no explicit color, this text takes the content color of the button it is placed in.
     */
    internal val cancelTextButton: @Composable() (RowScope.() -> Unit) = {
        Text(
            text = "取消",
            fontSize = 18.sp
        )
    }

    /**
     * It uses the same 18.sp size as cancelTextButton, so the two labels match when shown side by
     * side.
     */
    internal val confirmTextButton: @Composable() (RowScope.() -> Unit) = {
        Text(
            text = "确定",
            fontSize = 18.sp,
        )
    }


}
