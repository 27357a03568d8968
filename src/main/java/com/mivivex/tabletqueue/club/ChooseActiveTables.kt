/*
 * Bundles the club screen's controller, shared Compose state holders, drawer and its coroutine
 * scope into a no-argument callback that passes all of them to chooseActiveTables each time it is
 * invoked.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.material3.DrawerState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/**
 * The holders are kept as references rather than their current values, so chooseActiveTables reads
 * and writes the same state the screen observes at the moment of each call.
 */
private class ChooseActiveTables(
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
        // Named arguments keep each holder matched to its parameter, since several share a type
        // and a positional swap would still compile.
        chooseActiveTables(
            controller = controller,
            recordFocusKey = recordFocusKey,
            member = member,
            tableId = tableId,
            showPlayerEditor = showPlayerEditor,
            showTableEditor = showTableEditor,
            openPackageSettings = openPackageSettings,
            restorePreview = restorePreview,
            fileFeedback = fileFeedback,
            navigationVisit = navigationVisit,
            historyVisit = historyVisit,
            tab = tab,
            drawerScope = drawerScope,
            drawer = drawer,
        )
    }
}
