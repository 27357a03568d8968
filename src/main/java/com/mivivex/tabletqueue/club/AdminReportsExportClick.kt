/*
 * Click handler that sets the shared export flag to true, never back to false.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.runtime.MutableState

internal class AdminReportsExportClick(
    private val exportState: MutableState<Boolean>,
) : Function0<Unit> {
    override fun invoke() {
        exportState.value = true
    }
}
