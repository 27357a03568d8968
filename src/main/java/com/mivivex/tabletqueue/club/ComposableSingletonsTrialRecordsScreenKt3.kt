/*
 * Shows the fixed "Players" label and takes no scope or parameters.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.runtime.Composable

internal object ComposableSingletonsTrialRecordsScreenKt3 {
  @Composable
  public fun invoke(): Unit {
      UiText(text = "Players")
  }
}
