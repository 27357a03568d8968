/*
 * A callback that sets the shared editing flag to true.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.runtime.MutableState

internal class OpenEditingAction(private val editing: MutableState<Boolean>) : () -> Unit {
  override fun invoke() {
    editing.value = true
  }
}
