/*
 * Callback that sets a shared Compose deleting flag back to false.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.runtime.MutableState

internal class ClearDeletingAction(private val deletingState: MutableState<Boolean>) : () -> Unit { override fun invoke() { deletingState.value = false } }
