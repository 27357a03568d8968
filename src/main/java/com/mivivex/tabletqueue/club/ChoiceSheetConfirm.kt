/*
 * Confirm action that passes the drafted index to onSelect, then dismisses the sheet.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.runtime.MutableIntState

internal class ChoiceSheetConfirm(
    private val onSelect: (Int) -> Unit,
    private val onDismiss: () -> Unit,
    private val draft: MutableIntState,
) : Function0<Unit> {
    override fun invoke() {
        onSelect(draft.intValue)
        // Dismissal runs only after onSelect returns.
        onDismiss()
    }
}
