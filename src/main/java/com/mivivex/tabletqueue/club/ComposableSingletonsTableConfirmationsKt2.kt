/*
 * Draws one 26dp delete icon with no content description. It takes no scope, to match the plain
 * composable lambda_2 of ComposableSingletonsTableConfirmationsKt, which calls it.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.DeleteOutline
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal object ComposableSingletonsTableConfirmationsKt2 {
  @Composable
  public fun invoke(): Unit {
      UiIcon(
        imageVector = Icons.Outlined.DeleteOutline, contentDescription = null, modifier =
            Modifier.size(26.dp))
  }
}
