/*
 * Swaps in a copy of the shared selection with field3 set to each incoming text.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.runtime.MutableState

private class SelectionThirdFieldUpdater(
    private val selection: MutableState<ReportSelection>
) : (String) -> Unit {
    override fun invoke(text: String) {
        selection.value = selection.value.copy(field3 = text)
    }
}
