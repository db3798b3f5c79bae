/*
 * Holds the fixed icons and labels of the family screen as object-level values. Each one is built
 * once with composableLambdaInstance and stored as a function that takes a Composer and an Int.
 * The button labels take a RowScope as their first parameter, and the empty-list message takes a
 * LazyItemScope; both ignore it, so they fit slots whose content runs in that scope. No body reads
 * outside state, so one instance can serve every composition. The MaterialTheme colours are still
 * read inside the body each time it runs.
 */
package com.brivafen.autodishes.familygraphs.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Shared composable lambdas used by MyFamilyScreen.
// Not used: its (Scope, Composer, Int) casts fail at class init (ComposableLambdaImpl has arity 2).
object ComposableSingletonsMyFamilyScreenKt {
  /**
   * This is the same back arrow as on the detail and edit screens, but it is a separate instance
   * with its own key.
   */
  internal val backIcon: (Composer, Int) -> Unit =
    composableLambdaInstance(-404549432, false) @Composable {
      Icon(imageVector = Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Localized description")
    } as (Composer, Int) -> Unit
  /**
   * This label and the other RowScope labels all use an 18 sp font size, so changing one alone
   * makes its button text differ from its neighbours.
   */
  internal val selectAllButtonText: (RowScope, Composer, Int) -> Unit =
    composableLambdaInstance(-1812985239, false) @Composable { _: RowScope ->
      Text(text = "全选", fontSize = 18.sp)
    } as (RowScope, Composer, Int) -> Unit
  internal val invertSelectionButtonText: (RowScope, Composer, Int) -> Unit =
    composableLambdaInstance(-724752864, false) @Composable { _: RowScope ->
      Text(text = "反选", fontSize = 18.sp)
    } as (RowScope, Composer, Int) -> Unit
  internal val confirmSelectionButtonText: (RowScope, Composer, Int) -> Unit =
    composableLambdaInstance(-560663803, false) @Composable { _: RowScope ->
      Text(text = "确认选择", fontSize = 18.sp)
    } as (RowScope, Composer, Int) -> Unit
  internal val backButtonText: (RowScope, Composer, Int) -> Unit =
    composableLambdaInstance(-1868011780, false) @Composable { _: RowScope ->
      Text(text = "返回", fontSize = 18.sp)
    } as (RowScope, Composer, Int) -> Unit
  /**
   * The bracket characters are part of the label string, so screen readers announce them and
   * layout measures them along with the words.
   */
  internal val startCookingButtonText: (RowScope, Composer, Int) -> Unit =
    composableLambdaInstance(1926644430, false) @Composable { _: RowScope ->
      Text(text = "》》》 去 做 饭 《《《", fontSize = 18.sp)
    } as (RowScope, Composer, Int) -> Unit
  internal val viewDishBookButtonText: (RowScope, Composer, Int) -> Unit =
    composableLambdaInstance(-1940633467, false) @Composable { _: RowScope ->
      Text(text = "查看我的菜谱书", fontSize = 18.sp)
    } as (RowScope, Composer, Int) -> Unit
  internal val viewMealHistoryButtonText: (RowScope, Composer, Int) -> Unit =
    composableLambdaInstance(607316038, false) @Composable { _: RowScope ->
      Text(text = "查看我的用餐记录", fontSize = 18.sp)
    } as (RowScope, Composer, Int) -> Unit
  /**
   * The icon has no visible text, so this contentDescription is the only thing accessibility
   * services announce for the add button.
   */
  internal val addElderIcon: (Composer, Int) -> Unit =
    composableLambdaInstance(1421934280, false) @Composable {
      Icon(imageVector = Icons.Default.Add, contentDescription = "添加老人")
    } as (Composer, Int) -> Unit
  /**
   * The newline splits the message into two lines, which are centred across the full width. With
   * 28 sp text, the 42 sp line height gives 1.5 times the font size between baselines. The primary
   * colour is read from MaterialTheme when composed, so it follows the current theme.
   */
  internal val emptyListText: (LazyItemScope, Composer, Int) -> Unit =
    composableLambdaInstance(1038305273, false) @Composable { _: LazyItemScope ->
      Text(
        text = "暂无家人信息\n请点击右下方加号添加",
        modifier = Modifier.fillMaxWidth().padding(20.dp),
        color = MaterialTheme.colorScheme.primary,
        fontSize = 28.sp,
        textAlign = TextAlign.Center,
        style = TextStyle(lineHeight = 42.sp),
      )
    } as (LazyItemScope, Composer, Int) -> Unit
  /**
   * The tint is the theme's onBackground colour with alpha set to 0.7, so opaque black becomes
   * black at 70 percent opacity. The icon size is fixed at 32 dp instead of the default icon size.
   */
  internal val menuIcon: (Composer, Int) -> Unit =
    composableLambdaInstance(10196045, false) @Composable {
      Icon(
        imageVector = Icons.Default.Menu,
        contentDescription = "功能菜单",
        modifier = Modifier.size(32.dp),
        tint = MaterialTheme.colorScheme.onBackground.copy(alpha = 0.7f),
      )
    } as (Composer, Int) -> Unit
  internal val userInfoText: (Composer, Int) -> Unit =
    composableLambdaInstance(1090939062, false) @Composable {
      Text(text = "用户信息", fontSize = 18.sp)
    } as (Composer, Int) -> Unit
  internal val searchElderText: (Composer, Int) -> Unit =
    composableLambdaInstance(1403506736, false) @Composable {
      Text(text = "搜索家庭成员", fontSize = 18.sp)
    } as (Composer, Int) -> Unit
  /**
   * No fontSize is given, so this placeholder takes its size from the surrounding LocalTextStyle,
   * unlike the 18 sp labels around it.
   */
  internal val elderNamePlaceholder: (Composer, Int) -> Unit =
    composableLambdaInstance(-223759132, false) @Composable {
      Text(text = "请输入成员姓名")
    } as (Composer, Int) -> Unit
  /**
   * The text matches the edit screen's cancel label, but this object keeps its own instance with a
   * different key, so the two are never the same lambda.
   */
  internal val cancelButtonText: (RowScope, Composer, Int) -> Unit =
    composableLambdaInstance(-2088237699, false) @Composable { _: RowScope ->
      Text(text = "取消", fontSize = 18.sp)
    } as (RowScope, Composer, Int) -> Unit
  internal val confirmButtonText: (RowScope, Composer, Int) -> Unit =
    composableLambdaInstance(-1291851482, false) @Composable { _: RowScope ->
      Text(text = "确定", fontSize = 18.sp)
    } as (RowScope, Composer, Int) -> Unit
}
