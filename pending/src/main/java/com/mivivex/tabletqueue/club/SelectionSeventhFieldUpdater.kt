/*
 * Replaces the shared selection with a copy whose field7 takes the text, null included.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.runtime.MutableState

private class SelectionSeventhFieldUpdater(
    private val selection: MutableState<ReportSelection>
) : (String?) -> Unit {
    override fun invoke(text: String?) {
        selection.value = selection.value.copy(field7 = text)
    }
}
