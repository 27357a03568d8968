/*
 * Draws a four-item bottom navigation bar for the club screen and routes each tap to navigate. The
 * class holds the drawer, the controller and the screen's state handles, and passes all of them on
 * with every tap. navigate gets the same MutableState and MutableIntState objects the caller owns.
 * Anything it writes to them is therefore seen by every other composable that reads those objects.
 * Nothing here changes state directly.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.material3.DrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

internal class ClubAppBottomNavContent(
    private val tab: MutableIntState,
    private val drawerScope: kotlinx.coroutines.CoroutineScope,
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
    private val historyVisit: MutableIntState
) : @Composable () -> Unit {
    /**
     * Reading tab.intValue inside composition subscribes this call to tab, so a change recomposes
     * the bar. tab is passed after historyVisit, unlike the constructor order, so the argument
     * order must follow navigate's own parameter list.
     */
    @Composable override fun invoke(): Unit = run {
                // The highlighted item comes from tab.intValue, so a tab change made elsewhere
                // also moves the highlight. This callback never writes tab; it hands tab and the
                // tapped index to navigate.
                FourItemBottomNav(
                    tab.intValue,
                    { index ->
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
                            index
                        )
                    }
                )
            }
}
