/*
 * A callback that sets the shared deleting flag to true.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.runtime.MutableState

internal class OpenDeletingAction(private val deleting: MutableState<Boolean>) : () -> Unit {
  override fun invoke() {
    deleting.value = true
  }
}
