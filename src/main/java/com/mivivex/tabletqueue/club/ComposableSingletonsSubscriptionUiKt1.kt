/*
 * Lays out the content of one button row from left to right: a 20dp icon, an 8dp gap, a labelLarge
 * text, a 6dp gap and a 16dp icon.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.OpenInNew
import androidx.compose.material.icons.outlined.SupportAgent
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal object ComposableSingletonsSubscriptionUiKt1 {
  @Composable
  public fun invoke(textButtonScope: RowScope): Unit {
      // Both icons pass a null content description, so the text label is the row's only
      // description.
      UiIcon(
        imageVector = Icons.Outlined.SupportAgent, contentDescription = null,
        modifier = Modifier.size(20.dp))
      Spacer(modifier = Modifier.width(8.dp))
      // This is the only UiText call in these files that passes translate = false.
      UiText(text = "clubsupport.example", style = MaterialTheme.typography.labelLarge,
          translate = false)
      Spacer(modifier = Modifier.width(6.dp))
      UiIcon(
        imageVector = Icons.Outlined.OpenInNew, contentDescription = null,
        modifier = Modifier.size(16.dp))
  }
}
