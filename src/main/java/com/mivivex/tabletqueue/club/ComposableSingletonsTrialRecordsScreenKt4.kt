/*
 * Lazy list item that shows a muted line when there are no completed games; its LazyItemScope
 * receiver is not used.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal object ComposableSingletonsTrialRecordsScreenKt4 {
  @Composable
  public fun invoke(itemScope: LazyItemScope): Unit {
      UiText(text = "No completed games yet.", color = muted)
  }
}
