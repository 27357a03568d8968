/*
 * Click handler that opens the sort chooser by setting its flag to true.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.runtime.MutableState

internal class ChooseSortOpener(
    private val chooseSortState: MutableState<Boolean>,
) : Function0<Unit> {
    override fun invoke() { chooseSortState.value = true }
}
