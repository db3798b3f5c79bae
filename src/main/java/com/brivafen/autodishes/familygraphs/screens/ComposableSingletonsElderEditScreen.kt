package com.brivafen.autodishes.familygraphs.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.unit.sp

// Shared composable lambdas used by ElderEditScreen.
// Not used: its (Scope, Composer, Int) casts fail at class init (ComposableLambdaImpl has arity 2).
object ComposableSingletonsElderEditScreenKt {
  /**
   * The first argument is the group key. A different key gives the lambda a new identity in
   * composition.
   */
  internal val backIcon: (Composer, Int) -> Unit =
    composableLambdaInstance(-1125190146, false) @Composable {
      Icon(imageVector = Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回")
    } as (Composer, Int) -> Unit
  internal val saveButtonText: (RowScope, Composer, Int) -> Unit =
    composableLambdaInstance(-269859876, false) @Composable { _: RowScope ->
      Text(text = "确认保存", fontSize = 18.sp)
    } as (RowScope, Composer, Int) -> Unit
  internal val cancelButtonText: (RowScope, Composer, Int) -> Unit =
    composableLambdaInstance(1262467461, false) @Composable { _: RowScope ->
      Text(text = "取消", fontSize = 18.sp)
    } as (RowScope, Composer, Int) -> Unit
  /**
   * These two take no RowScope, so they fit slots that take plain composable content rather than
   * row content.
   */
  internal val nameLabel: (Composer, Int) -> Unit =
    composableLambdaInstance(1936519432, false) @Composable {
      Text(text = "姓名", fontSize = 18.sp)
    } as (Composer, Int) -> Unit
  internal val ageLabel: (Composer, Int) -> Unit =
    composableLambdaInstance(-611355777, false) @Composable {
      Text(text = "年龄", fontSize = 18.sp)
    } as (Composer, Int) -> Unit
}
