/*
 * Home screen with pairing code entry, a pair or disconnect button, and one tappable card for each
 * main action. The six actions are built as HomeActionSpec values on every recomposition and drawn
 * by a single loop, so adding an action means adding one entry to the list. Only Start game is
 * marked primary, which gives it the burgundy background; the others use the elevated surface
 * colour. Every callback passes straight through.
 */
package com.mivivex.tabletqueue

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.EmojiEvents
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.People
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Upload
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
internal fun HomeScreen(
    modifier: Modifier,
    pairingCodeInput: String,
    onPairingCodeChanged: (String) -> Unit,
    onPairNow: () -> Unit,
    isConnected: Boolean,
    onDisconnect: () -> Unit,
    tableSize: String,
    onStartGame: () -> Unit,
    onNavigatePlayers: () -> Unit,
    onNavigateTournaments: () -> Unit,
    onNavigateRecent: () -> Unit,
    onBackupDatabase: () -> Unit,
    onRestoreDatabase: () -> Unit,
) {
    val tc = LocalTabletColors.current
    // The Start game subtitle shows the current table size, so it follows changes to tableSize.
    val actions = listOf(
        HomeActionSpec(tt("Start game", "Jouer"), tt("Table", "Table") + " $tableSize", Icons.Default.PlayArrow, tc.accentMatch, primary = true, onClick = onStartGame),
        HomeActionSpec(tt("Players", "Joueurs"), tt("Add and rank players", "Ajouter et classer"), Icons.Default.People, tc.accentPlayers, onClick = onNavigatePlayers),
        HomeActionSpec(tt("Tournaments", "Tournois"), tt("Brackets", "Tableaux"), Icons.Default.EmojiEvents, tc.accentTournaments, onClick = onNavigateTournaments),
        HomeActionSpec(tt("Recent games", "Parties recentes"), tt("By business day", "Par jour comptable"), Icons.Default.History, tc.accentRecent, onClick = onNavigateRecent),
        HomeActionSpec(tt("Backup", "Sauvegarde"), tt("Export the database", "Exporter la base"), Icons.Default.Upload, tc.lightGray, onClick = onBackupDatabase),
        HomeActionSpec(tt("Restore", "Restaurer"), tt("Import a backup", "Importer une sauvegarde"), Icons.Default.Download, tc.lightGray, onClick = onRestoreDatabase),
    )
    // The column scrolls because the code, the button row and six cards can overflow a short
    // screen.
    Column(modifier = modifier.verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        // The large code display reads the same text as the input field below it.
        PairingHeroCodeText(pairingCodeInput, tc)
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
            // The keyboard type only picks the numeric soft keyboard. The raw text reaches
            // onPairingCodeChanged unchanged.
            OutlinedTextField(
                value = pairingCodeInput,
                onValueChange = onPairingCodeChanged,
                modifier = Modifier.weight(1f),
                label = { Text(tt("Pairing code", "Code d'appairage")) },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                singleLine = true,
            )
            // isConnected alone chooses between the two buttons, so exactly one of them shows.
            if (isConnected) Button(onClick = onDisconnect) { Text(tt("Disconnect", "Deconnecter")) }
            else Button(onClick = onPairNow) { Text(tt("Pair now", "Appairer")) }
        }
        // Giving the Surface an onClick makes the whole card the touch target.
        actions.forEach { action ->
            Surface(
                onClick = action.onClick,
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(12.dp),
                color = if (action.primary) tc.burgundy else tc.darkSurfaceElevated,
            ) {
                Row(Modifier.padding(14.dp), horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
                    // The icon has no description because the title beside it already names the
                    // action.
                    Icon(action.icon, contentDescription = null, tint = action.accent)
                    Column(Modifier.weight(1f)) {
                        Text(action.title, color = tc.offWhite, fontWeight = FontWeight.SemiBold)
                        Text(action.subtitle, color = tc.lightGray, fontSize = 12.sp)
                    }
                    // The badge appears only when an action has one.
                    action.badge?.let { Text(it, color = tc.gold) }
                }
            }
        }
    }
}
