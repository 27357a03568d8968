/*
 * Returns to the dashboard for an ongoing session that has both players set, and otherwise opens
 * the start-match screen.
 */
package com.mivivex.tabletqueue

import androidx.compose.runtime.MutableState

private class ResumeSessionAction(
    private val session: MutableState<SessionState>,
    private val screen: MutableState<TabletScreen>,
    private val status: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        // A tournament session never resumes here, even with both players set.
        if (session.value.mode != "tournament" && session.value.player1Id != null && session.value.player2Id != null) {
            screen.value = TabletScreen.DASHBOARD
            status.value = "Resumed current session"
        } else {
            screen.value = TabletScreen.START_MATCH
        }
    }
}
