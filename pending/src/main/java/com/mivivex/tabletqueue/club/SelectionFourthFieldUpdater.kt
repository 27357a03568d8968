/*
 * Replaces the shared selection with a copy whose field4 holds the text it receives.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.runtime.MutableState

private class SelectionFourthFieldUpdater(
    private val selection: MutableState<ReportSelection>
) : (String) -> Unit {
    override fun invoke(text: String) {
        selection.value = selection.value.copy(field4 = text)
    }
}
