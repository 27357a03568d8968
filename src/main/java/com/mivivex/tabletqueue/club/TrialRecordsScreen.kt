/*
 * Shows a read-only view of the club's saved games and players, gated on the controller's unlock
 * flag. It collects the club and unlock state flows from ClubController, and while locked it shows
 * ClubUnlockScreen below the header. Once unlocked, a saved toggle switches a lazy list between
 * non-removed games (newest first) and players (alphabetical). The system back gesture and the
 * toolbar arrow both call onBack.
 */
package com.mivivex.tabletqueue.club

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Divider
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import java.text.DateFormat
import java.util.Date

@Composable
fun TrialRecordsScreen(c: ClubController, onBack: () -> Unit) {
    val club by c.club.collectAsState()
    val unlocked by c.clubUnlocked.collectAsState()
    // rememberSaveable keeps the selected tab across configuration changes; the screen opens on
    // game history.
    var showHistory by rememberSaveable { mutableStateOf(true) }
    // Intercepts system back so it goes through the caller's onBack instead of the default
    // dispatcher handling.
    BackHandler { onBack() }
    Column(Modifier.fillMaxSize().background(paper).safeDrawingPadding()) {
        Row(Modifier.fillMaxWidth().padding(12.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            IconButton(onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back") }
            UiText("Saved club records", Modifier.padding(top = 10.dp), style = MaterialTheme.typography.titleLarge)
        }
        // When locked, only the list area is replaced, so the header and back arrow remain usable.
        if (!unlocked) ClubUnlockScreen(c) else {
            UiText("Read only. Choose a plan to continue starting games.", Modifier.padding(horizontal = 20.dp, vertical = 8.dp), color = muted, style = MaterialTheme.typography.bodyMedium)
            Row(Modifier.fillMaxWidth().padding(horizontal = 20.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                FilterChip(showHistory, { showHistory = true }, { UiText("Game history") })
                FilterChip(!showHistory, { showHistory = false }, { UiText("Player history") })
            }
            // weight(1f) gives the list the height left in the Column, so it scrolls within the
            // screen instead of pushing content off it.
            LazyColumn(Modifier.fillMaxWidth().weight(1f), contentPadding = PaddingValues(20.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                if (showHistory) {
                    // A removedAt of 0L counts as not removed; any other value hides the game.
                    val games = club.games.filter { it.removedAt == 0L }.sortedByDescending { it.ended }
                    if (games.isEmpty()) item { UiText("No saved games yet.", color = muted) }
                    // The key joins device and id, so equal ids from different devices stay
                    // distinct; LazyColumn rejects duplicate keys, so each device and id pair must
                    // be unique.
                    items(games,{ "${it.device}:${it.id}" }) { game ->
                        val first = club.players.firstOrNull { it.number == game.p1 }?.name ?: "#${game.p1}"
                        // Names are looked up by player number, taking the first match; with no
                        // match, a p2 of 7 is shown as "#7".
                        val second = club.players.firstOrNull { it.number == game.p2 }?.name ?: "#${game.p2}"
                        Column(Modifier.fillMaxWidth().padding(vertical = 8.dp)) {
                            UiText("$first  ${game.score1} – ${game.score2}  $second", style = MaterialTheme.typography.titleMedium)
                            // ended is read as epoch milliseconds and formatted in the default
                            // locale's date-time style.
                            UiText(DateFormat.getDateTimeInstance().format(Date(game.ended)), color = muted, style = MaterialTheme.typography.bodySmall)
                            Divider(Modifier.padding(top = 12.dp), color = line)
                        }
                    }
                } else {
                    if (club.players.isEmpty()) item { UiText("No saved players yet.", color = muted) }
                    // Lowercasing makes the order case-insensitive; player numbers serve as keys,
                    // so they must be unique.
                    items(club.players.sortedBy { it.name.lowercase() },{ it.number }) { player ->
                        Column(Modifier.fillMaxWidth().padding(vertical = 8.dp)) {
                            UiText(player.name, style = MaterialTheme.typography.titleMedium)
                            UiText("#${player.number}", color = muted, style = MaterialTheme.typography.bodySmall)
                            Divider(Modifier.padding(top = 12.dp), color = line)
                        }
                    }
                }
            }
        }
    }
}
