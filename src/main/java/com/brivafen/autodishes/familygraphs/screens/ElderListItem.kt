/*
 * Renders one Elder as a full-width Material 3 card with default elevation. Inside is a column
 * with 20 dp padding that holds the name as a title and a line below it with age and gender.
 */
package com.brivafen.autodishes.familygraphs.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.brivafen.autodishes.familygraphs.data.Elder
import com.brivafen.autodishes.familygraphs.data.getDisplayName

/**
 * Everything shown comes from the elder argument. The explicit fontSize values override the sizes
 * in the given styles. The subtitle's TextStyle sets only the color, onSurface at 80% alpha,
 * rather than using a theme typography style. The age is left-padded with spaces to three
 * characters, so 7 becomes "  7" and 85 becomes " 85", while 100 stays unchanged.
 */
@Composable
fun ElderListItem(elder: Elder) {
    // 使用 Column 和 Arrangement.Top (默认) 配合精确的 Modifier
    // 1. Card 占满宽度并包裹其内部元素
    Card(
        modifier = Modifier.fillMaxWidth(),
        // 2. 使用默认的卡片阴影
        elevation = CardDefaults.cardElevation()
    ) {
        // 3. Column 放在 Card 内部，设置统一的内边距
        Column(
            modifier = Modifier
                .fillMaxWidth() // 确保内部内容宽度占满
                .padding(20.dp) // 统一的 padding
        ) {
            // --- 1. Title (名字) ---
            Text(
                text = elder.name,
                fontSize = 20.sp, // 明确字体大小
                style = MaterialTheme.typography.titleMedium
            )

            // --- 2. Subtitle (年龄与性别) ---
            Text(
                text = "年龄：${elder.age.toString().padStart(3)}岁   性别：${elder.gender.getDisplayName()}",
                modifier = Modifier.padding(top = 8.dp), // 设置上间距
                fontSize = 18.sp,
                // 使用 Text 的显式颜色设置
                style = TextStyle(
                    color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.8f) // 设置 80% 透明度
                )
            )
        }
    }
}
