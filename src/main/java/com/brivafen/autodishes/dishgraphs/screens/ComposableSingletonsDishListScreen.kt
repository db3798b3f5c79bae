/*
 * Holds fixed icons and label texts as top-level composable lambdas, each created once and shared
 * by every caller instead of being rebuilt on each recomposition. Lambdas with a RowScope receiver
 * fit row-shaped content slots such as Material3 button content. The plain ones fit unscoped slots
 * such as icons, titles or text-field placeholders. None of them take parameters or hold state.
 */
package com.brivafen.autodishes.dishgraphs.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The content description is what accessibility services announce for this icon.
 */
internal val backIcon: @Composable () -> Unit = { 
    Icon(imageVector = Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "back to last page")
}

/**
 * Every RowScope label here uses 18.sp, so changing one size alone makes its button stand out.
 */
internal val selectAllButtonText: @Composable RowScope.() -> Unit = { 
    Text(text = "全选", fontSize = 18.sp)
}

internal val invertSelectionButtonText: @Composable RowScope.() -> Unit = { 
    Text(text = "反选", fontSize = 18.sp)
}

internal val confirmSelectionButtonText: @Composable RowScope.() -> Unit = { 
    Text(text = "确认选择", fontSize = 18.sp)
}

internal val backButtonText: @Composable RowScope.() -> Unit = { 
    Text(text = "返回", fontSize = 18.sp)
}

internal val startCookingButtonText: @Composable RowScope.() -> Unit = { 
    Text(text = "》》》 去 做 饭 《《《", fontSize = 18.sp)
}

internal val viewFamilyButtonText: @Composable RowScope.() -> Unit = { 
    Text(text = "查看我家庭", fontSize = 18.sp)
}

internal val viewMealHistoryButtonText: @Composable RowScope.() -> Unit = { 
    Text(text = "查看我的用餐记录", fontSize = 18.sp)
}

internal val addDishIcon: @Composable () -> Unit = { 
    Icon(imageVector = Icons.Default.Add, contentDescription = "添加菜品")
}

/**
 * The tint reads the theme's onBackground color at 70% alpha during composition, so it follows
 * theme changes; the 32 dp size overrides the default icon size.
 */
internal val menuIcon: @Composable () -> Unit = { 
    Icon(imageVector = Icons.Default.Menu, contentDescription = "功能菜单", 
        modifier = Modifier.size(32.dp), tint = MaterialTheme.colorScheme.onBackground.copy(alpha = 0.7f))
}

internal val userInfoText: @Composable () -> Unit = { 
    Text(text = "用户信息", fontSize = 18.sp)
}

internal val searchDishText: @Composable () -> Unit = { 
    Text(text = "搜索菜品", fontSize = 18.sp)
}

/**
 * No fontSize is set, so unlike the other texts it takes the size from the text style of whatever
 * field hosts it.
 */
internal val dishNamePlaceholder: @Composable () -> Unit = { 
    Text(text = "请输入菜品名称")
}

internal val cancelButtonText: @Composable RowScope.() -> Unit = { 
    Text(text = "取消", fontSize = 18.sp)
}

internal val confirmButtonText: @Composable RowScope.() -> Unit = { 
    Text(text = "确定", fontSize = 18.sp)
}
