/*
 * Callback that dismisses the controller's current message, then sets the shared deleting flag to
 * true.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.runtime.MutableState

internal class StartDeleteAction(private val controller: ClubController, private val deletingState: MutableState<Boolean>) : () -> Unit { override fun invoke() { controller.dismissMessage(); deletingState.value = true } }
