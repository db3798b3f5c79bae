/*
 * Renders a Material 3 alert dialog whose icon and tint come from the DialogType extension
 * properties icon and color. MessageDialog always shows a confirm button wired to onConfirm, and
 * adds a cancel button only when showDismiss is true. For the LOADING type the icon spins
 * continuously, while every other type shows it unrotated.
 */
package com.brivafen.autodishes.utils

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Error
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Update
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * This is an exhaustive when over the five DialogType constants, and since it is used as an
 * expression it stops compiling if a constant is added without a branch here.
 */
val DialogType.icon: ImageVector
    get() {
        return when (this) {
            DialogType.SUCCESS -> Icons.Default.CheckCircle
            DialogType.ERROR   -> Icons.Default.Error
            DialogType.WARNING -> Icons.Default.Warning
            DialogType.LOADING -> Icons.Default.Update
            DialogType.INFO    -> Icons.Default.Info
        }
    }

val DialogType.color: Color
    get() {
        return when (this) {
            DialogType.SUCCESS -> Color(0xFF4CAF50)
            DialogType.ERROR   -> Color(0xFFE53935)
            DialogType.WARNING -> Color(0xFFFF9800)
            DialogType.LOADING -> Color.Gray
            DialogType.INFO    -> Color.Blue
        }
    }

@Composable
fun MessageDialog(
    title: String,
    message: String,
    type: DialogType = DialogType.INFO,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
    showDismiss: Boolean = false
) {
    // 加载动画
    val infiniteTransition = rememberInfiniteTransition(label = "loading")
    // The angle sweeps from 0 to 360 degrees linearly every 1000 ms and then restarts, so the icon
    // turns one full circle per second. The transition runs for every dialog type, but only
    // LOADING reads the angle.
    val rotationAngle by infiniteTransition.animateFloat(
        initialValue = 0f,
        targetValue = 360f,
        animationSpec = infiniteRepeatable(
            animation = tween(1000, easing = LinearEasing),
            repeatMode = RepeatMode.Restart
        ), label = "rotation"
    )

    // Back-press or outside-tap dismissals still reach onDismiss even when no cancel button is
    // shown.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = onConfirm) { Text("确定") }
        },
        dismissButton = if (showDismiss) {
            { TextButton(onClick = onDismiss) { Text("取消") } }
        } else null,
        icon = {
            Icon(
                imageVector = type.icon,
                contentDescription = "icon",
                modifier = Modifier
                    .size(36.dp)
                    .rotate(if (type == DialogType.LOADING) rotationAngle else 0f),
                tint = type.color
            )
        },
        title = { Text(title, fontSize = 22.sp) },
        text = { Text(message, fontSize = 18.sp, lineHeight = 28.sp) }
    )
}
