/*
 * Builds the top column of the club screen: a header, then a license notice, then an optional
 * recovery notice. The header depends on the club snapshot. With no header break record it is the
 * branded header; otherwise it is an alert header for that record, wired with show-tables, section
 * and dismiss actions. The values are read from club, busy, subscription and recoveringClub during
 * composition, so a change to any of them recomposes the column. Most constructor arguments are
 * only handed through to ClubAppSectionAction.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.foundation.layout.Column
import androidx.compose.material3.DrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

/**
 * Takes State handles rather than plain values, so the latest value is read at each composition.
 */
internal class ClubAppColumnContent(
    private val club: State<ClubSnapshot>,
    private val busy: State<Boolean>,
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
    private val historyVisit: MutableIntState,
    private val tab: MutableIntState,
    private val subscription: State<TabletSubscription>,
    private val recoveringClub: State<Boolean>
) : @Composable () -> Unit {
    @Composable override fun invoke(): Unit = run {
                Column {
                    // Reading into a local lets the null check smart-cast. Both branches then see
                    // one consistent record, even though club.value is a getter that could return
                    // a new snapshot.
                    val headerBreakRecord = club.value.headerBreakRecord
                    // A pending break record replaces the regular header.
                    if (headerBreakRecord == null) {
                        // Also gets busy and a ClubAppShowTablesFirst action bound to the drawer
                        // scope and drawer state.
                        BrandedHeader(
                            busy.value,
                            true,
                            ClubAppShowTablesFirst(drawerScope, drawer)
                        )
                    } else {
                        // The alert header gets the non-null record and the full snapshot. The
                        // section action is built for that same record. The dismiss action
                        // receives the club State itself rather than its current value.
                        RecordAlertHeader(
                            headerBreakRecord,
                            club.value,
                            busy.value,
                            ClubAppShowTablesSecond(drawerScope, drawer),
                            ClubAppSectionAction(
                                headerBreakRecord,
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
                                tab
                            ),
                            ClubAppDismissRecords(controller, club)
                        )
                    }
                    // Drawn after the header in both branches, from the current subscription
                    // value.
                    LicenseExpiryNotice(subscription.value)
                    // When recoveringClub is false, no recovery notice is added.
                    if (recoveringClub.value) {
                        Notice(
                            message = "Account active. Restoring your club data—keep an updated paired TV open on the same local network.",
                            tone = NoticeTone.INFO
                        )
                    }
                }
            }
}
