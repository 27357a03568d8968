/*
 * Callback that flips the shared manage flag between true and false on each call.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.runtime.MutableState

internal class ToggleManageAction(private val manageState: MutableState<Boolean>) : () -> Unit { override fun invoke() { manageState.value = !manageState.value } }
