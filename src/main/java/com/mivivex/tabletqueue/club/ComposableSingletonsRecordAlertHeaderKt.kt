package com.mivivex.tabletqueue.club

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material.icons.outlined.Menu
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Each field is one shared icon lambda of RecordAlertHeader's buttons: the menu, then dismiss.
 */
object ComposableSingletonsRecordAlertHeaderKt {
  @JvmField
  public var lambda_1: @Composable () -> Unit = {
      UiIcon(Icons.Outlined.Menu, uiString("Menu"), tint = Color.Black)
  }

  @JvmField
  public var lambda_2: @Composable () -> Unit = {
      UiIcon(Icons.Outlined.Close, uiString("Dismiss record notice"), tint = Color.Black)
  }
}
