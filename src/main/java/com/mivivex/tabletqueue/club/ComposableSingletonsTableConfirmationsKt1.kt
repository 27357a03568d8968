package com.mivivex.tabletqueue.club

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * The "NO" label of a text button, in green 18sp bold text.
 */
internal object ComposableSingletonsTableConfirmationsKt1 {
  @Composable
  public fun invoke(textButtonScope: RowScope): Unit {
      // ct receives both label variants; which one is shown is decided there, not here.
      UiText(text = ct("NO", "NON"), color = green, fontSize = 18.sp,
          fontWeight = FontWeight.Bold)
  }
}
