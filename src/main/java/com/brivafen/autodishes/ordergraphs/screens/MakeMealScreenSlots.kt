/*
 * Holds fixed text and icon pieces for the meal-making screen, each stored as a composable lambda
 * in an object property. Lambdas without a receiver fit title and icon content, while those with a
 * RowScope receiver match button content. None takes parameters or reads any state but the
 * Material theme, so each always draws the same thing.
 */
package com.brivafen.autodishes.ordergraphs.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Define the composable functions for the [com.brivafen.autodishes.ordergraphs.screens.MakeMealScreen].
 */
  object MakeMealScreenSlots {
    /**
     * Held as a val, so each read returns the same lambda instance, created once when the object
     * initializes.
     */
    internal val makeMealTitle: @Composable() (() -> Unit) = {
        Text(text = "一起来做饭")
    }

    /**
     * A plain lambda with no receiver, matching an icon button's content; its contentDescription
     * 返回 is the text that accessibility services announce.
     */
    internal val backIcon: @Composable() (() -> Unit) = {
        Icon(
            imageVector = Icons.AutoMirrored.Default.ArrowBack,
            contentDescription = "返回",
        )
    }

    /**
     * The RowScope receiver matches the content slot of Material3 buttons, so this can be passed
     * directly as a button's content.
     */
    internal val confirmButtonText: @Composable() (RowScope.() -> Unit) = {
        Text(
            text = "确定选择",
            fontSize = 18.sp
        )
    }

    /**
     * Uses the same 18 sp as confirmButtonText, so the two button labels match.
     */
    internal val backToListText: @Composable() (RowScope.() -> Unit) = {
        Text(
            text = "返回列表",
            fontSize = 18.sp
        )
    }



    /**
     * fillMaxWidth is what lets TextAlign.Center center the text across the row. The explicit
     * fontSize takes precedence over the size in titleMedium.
     */
    internal val selectDinersTitle: @Composable() (RowScope.() -> Unit) = {
        Text(
            text = "》》 选择用餐人员 《《",
            modifier = Modifier
                .fillMaxWidth()
                .padding(0.dp),
            fontSize = 18.sp,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.titleMedium
        )
    }

    /**
     * Same layout as selectDinersTitle; only the text differs.
     */
    internal val fromRecipeBookTitle: @Composable() (RowScope.() -> Unit) = {
        Text(
            text = "》》 从菜谱书选择 《《",
            modifier = Modifier
                .fillMaxWidth()
                .padding(0.dp),
            fontSize = 18.sp,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.titleMedium
        )
    }

    /**
     * The third section header, styled the same way as the other two.
     */
    internal val aiRecommendTitle: @Composable() (RowScope.() -> Unit) = {
        Text(
            text = "》》 AI 推荐 《《",
            modifier = Modifier
                .fillMaxWidth()
                .padding(0.dp),
            fontSize = 18.sp,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.titleMedium
        )
    }

    /**
     * The explicit color overrides the content color that the enclosing button would otherwise
     * give the text.
     */
    internal val confirmTextButton: @Composable() (RowScope.() -> Unit) = {
        Text(
            text = "确定",
            color = MaterialTheme.colorScheme.primary,
            fontSize = 18.sp
        )
    }

    /**
     * Its onBackground colour, instead of primary, sets it apart from confirmTextButton.
     */
    internal val cancelTextButton: @Composable() (RowScope.() -> Unit) = {
        Text(
            text = "取消",
            color = MaterialTheme.colorScheme.onBackground,
            fontSize = 18.sp
        )
    }

    /**
     * With no receiver, this can be invoked from any composable context.
     */
    internal val todayQuestionText: @Composable() (() -> Unit) = {
        Text(
            text = "今天我想吃：",
            fontSize = 20.sp
        )
    }


}
