/*
 * Click handler that opens the table chooser by setting its flag to true.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.runtime.MutableState

internal class ChooseTableOpener(
    private val chooseTableState: MutableState<Boolean>,
) : Function0<Unit> {
    override fun invoke() { chooseTableState.value = true }
}
