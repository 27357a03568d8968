/*
 * A click action for a break record notice. When invoked, it closes the drawer and calls
 * navigateToSection with section 1 and all the shared UI state. It then focuses this record by
 * storing the record's key. The instance only holds references to state owned by the caller, so
 * every change it makes lands in that shared state.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.material3.DrawerState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

internal class ClubAppSectionAction(
    private val record: BreakRecordNotice,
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
        closeDrawer(drawerScope, drawer)
        navigateToSection(controller, recordFocusKey, member, tableId, showPlayerEditor, showTableEditor, openPackageSettings, restorePreview, fileFeedback, navigationVisit, historyVisit, tab, 1)
        // navigateToSection also receives recordFocusKey, so setting the key afterwards makes this
        // record's key the value left in place.
        recordFocusKey.value = record.key
    }
}
