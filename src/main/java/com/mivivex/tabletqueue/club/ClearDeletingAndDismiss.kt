/*
 * A callback that clears the shared deleting flag, then runs the dismiss callback.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.runtime.MutableState

internal class ClearDeletingAndDismiss(
    private val onDismiss: () -> Unit,
    private val deleting: MutableState<Boolean>,
) : () -> Unit {
  override fun invoke() {
    deleting.value = false
    onDismiss()
  }
}
