/*
 * Wraps a call to chooseActiveTables in a no-argument callback. The class holds the controller,
 * the drawer with its coroutine scope, and twelve pieces of mutable screen state, including
 * selection, editor flags, restore preview, file feedback, visit counters and the tab. Each call
 * forwards all of them.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.material3.DrawerState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

private class ChooseActiveTablesAction(
    private val controller: ClubController,
    private val recordFocusKey: MutableState<String?>,
    private val member: MutableState<Long?>,
    private val tableId: MutableState<String?>,
    private val showPlayerEditor: MutableState<Boolean>,
    private val showTableEditor: MutableState<Boolean>,
    private val openPackageSettings: MutableState<Boolean>,
    private val restorePreview: MutableState<ClubRestorePreview?>,
    private val fileFeedback: MutableState<FileFeedback?>,
    private val navigationVisit: MutableIntState,
    private val historyVisit: MutableIntState,
    private val tab: MutableIntState,
    private val drawerScope: CoroutineScope,
    private val drawer: DrawerState,
) : () -> Unit {
    override fun invoke() {
    // The fourteen values go in the same order as the constructor declares them, and they are read
    // at call time, so the callee sees the current state objects rather than copies of their
    // values.
    chooseActiveTables(
        controller,
        recordFocusKey,
        member,
        tableId,
        showPlayerEditor,
        showTableEditor,
        openPackageSettings,
        restorePreview,
        fileFeedback,
        navigationVisit,
        historyVisit,
        tab,
        drawerScope,
        drawer,
    )
    }
}
