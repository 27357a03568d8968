/*
 * Draws a back-arrow icon labeled through uiString. The AutoMirrored icon flips in right-to-left
 * layouts, and it uses material3 Icon here, not UiIcon.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

internal object ComposableSingletonsTrialRecordsScreenKt1 {
  @Composable
  public fun invoke(): Unit {
      Icon(
        imageVector = Icons.AutoMirrored.Outlined.ArrowBack, contentDescription =
            uiString("Back"))
  }
}
