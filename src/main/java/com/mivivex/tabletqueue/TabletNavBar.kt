/*
 * Draws the tablet's navigation as one horizontally scrolling row of text buttons in a rounded
 * bar, followed by a LAN status dot. Each entry is a label, a selected flag worked out from
 * currentScreen, and the callback to run; the selected label is drawn in gold. Compact mode
 * narrows the spacing and shrinks the text.
 */
package com.mivivex.tabletqueue

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
internal fun TabletNavBar(
    currentScreen: TabletScreen,
    isCompact: Boolean,
    isLanConnected: Boolean,
    onNavigateHome: () -> Unit,
    onStartGame: () -> Unit,
    onNavigatePlayers: () -> Unit,
    onNavigateTournaments: () -> Unit,
    onNavigateRecent: () -> Unit,
    onNavigateAdmin: () -> Unit,
) {
    // tc holds the wine-and-gold colours provided by TabletApp.
    val tc = LocalTabletColors.current
    // Any of these three screens highlights the Tournaments tab.
    val tournamentScreens = listOf(TabletScreen.TOURNAMENT_LIST, TabletScreen.TOURNAMENT_CREATE, TabletScreen.TOURNAMENT_BRACKET)
    // Start game is highlighted for both START_MATCH and DASHBOARD. The "Admin" label is the same
    // in both languages. A Club app entry is added only when LocalAppSwitch is provided, as inside
    // TabletQueueApp; it is never marked selected, and clicking it toggles back to the club app.
    val items = listOf(
        Triple(tt("Home", "Accueil"), currentScreen == TabletScreen.HOME, onNavigateHome),
        Triple(tt("Start game", "Jouer"), currentScreen == TabletScreen.START_MATCH || currentScreen == TabletScreen.DASHBOARD, onStartGame),
        Triple(tt("Players", "Joueurs"), currentScreen == TabletScreen.PLAYERS, onNavigatePlayers),
        Triple(tt("Tournaments", "Tournois"), currentScreen in tournamentScreens, onNavigateTournaments),
        Triple(tt("Recent games", "Parties recentes"), currentScreen == TabletScreen.RECENT_GAMES, onNavigateRecent),
        Triple("Admin", currentScreen == TabletScreen.ADMIN, onNavigateAdmin),
    ) + listOfNotNull(LocalAppSwitch.current?.let { Triple(tt("Club app", "Club"), false, it) })
    Surface(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(12.dp), color = tc.navBarColor) {
        // Horizontal scrolling lets the row overflow on narrow screens instead of squeezing or
        // clipping the buttons.
        Row(
            modifier = Modifier.horizontalScroll(rememberScrollState()).padding(horizontal = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(if (isCompact) 2.dp else 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            items.forEach { (label, selected, onClick) ->
                TextButton(onClick = onClick) {
                    // The text is 12 sp in compact mode and 14 sp otherwise.
                    Text(label, color = if (selected) tc.gold else tc.offWhite, fontSize = if (isCompact) 12.sp else 14.sp)
                }
            }
            // The indicator is a filled green dot when connected and a hollow red one when not; it
            // is display only and has no click.
            Text(if (isLanConnected) "●" else "○", color = if (isLanConnected) tc.successGreen else tc.errorRed)
        }
    }
}
