/*
 * Wraps a call to navigate in a no-argument callback. The class holds the drawer and its coroutine
 * scope, the controller, and the twelve screen state holders, and passes them through unchanged on
 * each invocation. The callback also supplies a fixed final argument, so every use of this action
 * calls navigate the same way.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.material3.DrawerState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

private class NavigateAction(
    private val drawerScope: CoroutineScope,
    private val drawer: DrawerState,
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
) : () -> Unit {
    override fun invoke() {
    // The arguments follow the constructor order with the drawer first, and the last argument is
    // always the literal 0.
    navigate(
        drawerScope,
        drawer,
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
        0,
    )
    }
}
