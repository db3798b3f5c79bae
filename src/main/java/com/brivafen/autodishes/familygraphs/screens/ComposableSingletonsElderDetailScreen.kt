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

// Shared composable lambdas used by ElderDetailScreen.
// Not used: its (Scope, Composer, Int) casts fail at class init (ComposableLambdaImpl has arity 2).
object ComposableSingletonsElderDetailScreenKt {
  /**
   * Each value is created once and shared by every recomposition, which holds only because no
   * lambda here captures state. The first argument is the group key; false
   * leaves reads untracked.
   */
  internal val titleText: (Composer, Int) -> Unit =
    composableLambdaInstance(584769605, false) @Composable {
      Text(text = "家人详情")
    } as (Composer, Int) -> Unit
  internal val backIcon: (Composer, Int) -> Unit =
    composableLambdaInstance(1354062757, false) @Composable {
      Icon(imageVector = Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回")
    } as (Composer, Int) -> Unit
  /**
   * The RowScope receiver is accepted but unused, so this fits slots whose content runs in a row
   * scope.
   */
  internal val backButtonText: (RowScope, Composer, Int) -> Unit =
    composableLambdaInstance(829289969, false) @Composable { _: RowScope ->
      Text(text = "返回", fontSize = 18.sp)
    } as (RowScope, Composer, Int) -> Unit
  internal val editButtonText: (RowScope, Composer, Int) -> Unit =
    composableLambdaInstance(399762783, false) @Composable { _: RowScope ->
      Text(text = "编辑", fontSize = 18.sp)
    } as (RowScope, Composer, Int) -> Unit
  internal val deleteButtonText: (RowScope, Composer, Int) -> Unit =
    composableLambdaInstance(-1014186488, false) @Composable { _: RowScope ->
      Text(text = "删除", fontSize = 18.sp)
    } as (RowScope, Composer, Int) -> Unit
  internal val backToListButtonText: (RowScope, Composer, Int) -> Unit =
    composableLambdaInstance(865340135, false) @Composable { _: RowScope ->
      Text(text = "返回列表", fontSize = 18.sp)
    } as (RowScope, Composer, Int) -> Unit
}
