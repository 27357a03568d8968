/*
 * Player management screen. The left column adds or edits a player and lists every player. The
 * right column shows rankings sorted by a chip-selected option. rankingComparator builds a
 * comparator chain for the chosen PlayerRankingSortOption, and the ranked list is sorted again
 * from players on each recomposition. duplicateNameBlocking marks the name field as an error,
 * disables saving, and is passed to playersShakeAnimation, whose shakeOffset moves the name field
 * sideways.
 */
package com.mivivex.tabletqueue

import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import kotlin.math.roundToInt

// Orders for the ranking list; ties go to the name.
private fun rankingComparator(option: PlayerRankingSortOption): Comparator<Any?> = when (option) {
    // NAME is the only option used without a wrapper.
    PlayerRankingSortOption.NAME -> NameComparator<Any>()
    PlayerRankingSortOption.WINS -> NameTieBreaker1<Any>(WinsComparator<Any>())
    PlayerRankingSortOption.LOSSES -> NameTieBreaker1<Any>(LossesComparator<Any>())
    PlayerRankingSortOption.MAX_BREAK -> NameTieBreaker1<Any>(MaxBreakComparator<Any>())
    // TOURNAMENTS_WON adds one more layer, WinsTieBreaker1, inside the name wrapper used by the
    // other options.
    PlayerRankingSortOption.TOURNAMENTS_WON -> NameTieBreaker1<Any>(WinsTieBreaker1<Any>(TournamentsWonComparator<Any>()))
}

@Composable
internal fun PlayersScreen(
    modifier: Modifier,
    players: List<RemotePlayer>,
    playerName: String,
    playerImageUri: String,
    hasSelfiePreview: Boolean,
    editingPlayerId: Long?,
    duplicateNameBlocking: Boolean,
    onPlayerNameChanged: (String) -> Unit,
    onPlayerImageUriChanged: (String) -> Unit,
    onPickPlayerImage: () -> Unit,
    onCapturePlayerImage: () -> Unit,
    onClearPlayerImage: () -> Unit,
    onEditPlayer: (RemotePlayer) -> Unit,
    onDeletePlayer: (RemotePlayer) -> Unit,
    onCancelEditPlayer: () -> Unit,
    onSavePlayer: () -> Unit,
) {
    val haptic = LocalHapticFeedback.current
    // The Animatable is remembered so the shake offset survives recomposition.
    val shakeOffset = remember { Animatable(0f) }
    // The effect is keyed on the flag, so each change cancels the running call and starts a new
    // one.
    LaunchedEffect(duplicateNameBlocking) { playersShakeAnimation(duplicateNameBlocking, haptic, shakeOffset) }
    val rankingSort = remember { RankingSortInitialState() }
    // rankingSort.value must be exactly an entry name, because valueOf throws
    // IllegalArgumentException for anything else.
    val ranked = players.sortedWith(rankingComparator(PlayerRankingSortOption.valueOf(rankingSort.value)))
    Row(modifier = modifier, horizontalArrangement = Arrangement.spacedBy(12.dp)) {
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // The offset lambda reads shakeOffset during placement, so animation frames move the
            // field without recomposing the screen.
            OutlinedTextField(
                value = playerName,
                onValueChange = onPlayerNameChanged,
                modifier = Modifier.fillMaxWidth().offset { IntOffset(shakeOffset.value.roundToInt(), 0) },
                label = { Text(tt("Player name", "Nom du joueur")) },
                isError = duplicateNameBlocking,
                singleLine = true,
            )
            OutlinedTextField(playerImageUri, onPlayerImageUriChanged, Modifier.fillMaxWidth(), label = { Text(tt("Image URI", "URI de l'image")) }, singleLine = true)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                MiviVexOutlinedButton(tt("Gallery", "Galerie"), onPickPlayerImage)
                MiviVexOutlinedButton(tt("Camera", "Camera"), onCapturePlayerImage)
                // Clear photo appears only while there is a selfie preview to clear.
                if (hasSelfiePreview) MiviVexOutlinedButton(tt("Clear photo", "Effacer la photo"), onClearPlayerImage)
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // A name the server refused as a duplicate must be changed before saving again.
                Button(onClick = onSavePlayer, enabled = playerName.isNotBlank() && !duplicateNameBlocking) {
                    // A null editingPlayerId means adding a new player; otherwise the same button
                    // saves the edit.
                    Text(if (editingPlayerId == null) tt("Add player", "Ajouter") else tt("Save player", "Enregistrer"))
                }
                if (editingPlayerId != null) TextButton(onClick = onCancelEditPlayer) { Text(tt("Cancel", "Annuler")) }
            }
            // This list gets players in their given order, not the ranked order.
            LazyColumn(verticalArrangement = Arrangement.spacedBy(6.dp)) { PlayersListContent(players, onDeletePlayer, onEditPlayer)(this) }
        }
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(tt("Rankings", "Classement"), color = LocalTabletColors.current.gold, fontWeight = FontWeight.SemiBold)
            LazyRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                // Chips are built by index over the enum entries, so they appear in declaration
                // order.
                items(PlayerRankingSortOption.entries.size) { index ->
                    val option = PlayerRankingSortOption.entries[index]
                    FilterChip(
                        selected = option.name == rankingSort.value,
                        onClick = { RankingSortChangeHandler(rankingSort)(option) },
                        label = { Text(if (LocalTabletLanguage.current == TabletLanguage.FR) option.labelFr else option.labelEn) },
                    )
                }
            }
            // Only the ranking list uses the sorted copy.
            LazyColumn(verticalArrangement = Arrangement.spacedBy(4.dp)) { PlayerRankingsListContent(ranked)(this) }
        }
    }
}
