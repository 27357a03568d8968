/*
 * Pick action that only writes its index into draft, leaving the choice uncommitted.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.runtime.MutableIntState

internal class ChoiceSheetPick(
    private val index: Int,
    private val draft: MutableIntState,
) : Function0<Unit> {
    override fun invoke() {
        draft.intValue = index
    }
}
