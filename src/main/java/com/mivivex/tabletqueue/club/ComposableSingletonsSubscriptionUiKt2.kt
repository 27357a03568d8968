/*
 * Fills a button row with one text label in the MiviVexTokens.surface color and does not use its
 * RowScope receiver.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

internal object ComposableSingletonsSubscriptionUiKt2 {
  @Composable
  public fun invoke(textButtonScope: RowScope): Unit {
      UiText(text = "Choose a plan", color = MiviVexTokens.surface)
  }
}
