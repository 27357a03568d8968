/*
 * Callback that resets the deleting flag to false first, then runs the supplied dismiss callback.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.runtime.MutableState

internal class ConfirmDeleteDoneAction(private val onDismiss: () -> Unit, private val deletingState: MutableState<Boolean>) : () -> Unit { override fun invoke() { deletingState.value = false; onDismiss() } }
