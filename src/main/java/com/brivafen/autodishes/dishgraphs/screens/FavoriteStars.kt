/*
 * Draws a row of five amber star icons that shows level on a scale where each star stands for two
 * points. The size argument sets each icon's edge in dp, and every icon gets 2 dp of padding.
 */
package com.brivafen.autodishes.dishgraphs.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.StarHalf
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.outlined.StarOutline
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@Composable
fun FavoriteStars(
    level: Int,
    size: Int
) {
    Row(
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // Each star covers two levels: full, half, or empty
        repeat(5) { index ->
            val diff = level - index * 2
            val icon = when {
                diff >= 2 -> Icons.Filled.Star
                diff == 1 -> Icons.AutoMirrored.Filled.StarHalf
                else -> Icons.Outlined.StarOutline
            }
            Icon(
                imageVector = icon,
                contentDescription = null,
                modifier = Modifier
                    .padding(2.dp)
                    .size(size.dp),
                tint = Color(0xffffc107)
            )
        }
    }
}
