/*
 * A callback that sets the shared deleting flag back to false.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.runtime.MutableState

internal class ClearDeletingFlag(private val deleting: MutableState<Boolean>) : () -> Unit {
  override fun invoke() {
    deleting.value = false
  }
}
