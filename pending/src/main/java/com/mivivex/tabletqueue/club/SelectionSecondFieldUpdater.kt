/*
 * Replaces the shared selection with a copy whose field2 holds the text it receives.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.runtime.MutableState

private class SelectionSecondFieldUpdater(
    private val selection: MutableState<ReportSelection>
) : (String) -> Unit {
    override fun invoke(text: String) {
        selection.value = selection.value.copy(field2 = text)
    }
}
