/*
 * Renders an inline club-player picker with a search filter and an in-place form for adding a new
 * player. InlinePlayerPicker keeps the search text and a creating flag in saveable state. While
 * creating is true, it shows InlinePlayerCreator in place of the list and passes its own onSelect
 * as the creation callback, so the new player is selected through the same path as an existing
 * one. Otherwise it filters players with PlayerContact.matches and builds rows: QueueChoiceRow
 * when a queued list is supplied, PlayerIdentityRow when it is not. QueueChoiceRow picks its
 * status text, colour, background and icon with one shared precedence: queued, then archived, then
 * excluded, then available.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.AddCircleOutline
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material.icons.outlined.Inventory2
import androidx.compose.material.icons.outlined.PersonAdd
import androidx.compose.material.icons.outlined.PlaylistAddCheck
import androidx.compose.material.icons.outlined.SportsScore
import androidx.compose.material3.Divider
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.mivivex.club.PlayerNames

/**
 * Form for a new player's name and optional phone. Both fields are checked on every recomposition,
 * and c.createPlayer runs only when every check passes.
 */
@Composable
fun InlinePlayerCreator(
    c: ClubController,
    busy: Boolean,
    onCancel: () -> Unit,
    action: String,
    onCreated: (Long) -> Unit,
) {
    var name by rememberSaveable { mutableStateOf("") }
    var phone by rememberSaveable { mutableStateOf("") }
    val club by c.club.collectAsState()
    // runCatching turns a validation exception into a failed Result. Its message becomes the field
    // error, and isSuccess gates the create button.
    val nameValidation = runCatching { PlayerNames.validate(name) }
    val phoneValidation = runCatching { PlayerContact.validate(phone) }
    // A name counts as taken when its PlayerNames.key equals the key of any existing club player's
    // name, not only when the raw strings match.
    val duplicate = club.players.find { PlayerNames.key(it.name) == PlayerNames.key(name) }
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        UiText(
            ct("New player", "Nouveau joueur"),
            Modifier.weight(1f),
            fontWeight = FontWeight.Bold,
        )
        // Cancel is disabled while busy, so the form cannot close in the middle of a create
        // request.
        TextButton(onClick = onCancel, Modifier.width(160.dp), enabled = !busy, content = ComposableSingletonsInlinePlayerPickerKt.`lambda-1`)
    }
    FormField(
        ct("Player name", "Nom du joueur"),
        name,
        { name = it.take(60); c.dismissMessage() },
        error =
            when {
                // The duplicate error is checked first, so it hides any validation message. A
                // blank name shows no error text, which keeps an untouched form quiet.
                duplicate != null -> ct("This name is already taken.", "Ce nom est déjà utilisé.")
                name.isNotBlank() -> nameValidation.exceptionOrNull()?.message
                else -> null
            },
    )
    FormField(
        ct("Phone number (optional)", "Téléphone (facultatif)"),
        phone,
        { phone = it.take(40) },
        error = phoneValidation.exceptionOrNull()?.message,
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
    )
    UiText(
        ct("Club ID is assigned automatically", "Le numéro du club est attribué automatiquement"),
        color = muted,
    )
    // Shows the composition-local form message, if one is set, in the composition-local tone.
    LocalFormMessage.current?.let { Notice(it, tone = LocalMessageTone.current) }
    PrimaryButton(
        action,
        { c.createPlayer(name, phone, null, onCreated) },
        Modifier.fillMaxWidth(),
        enabled = !busy && nameValidation.isSuccess && phoneValidation.isSuccess && duplicate == null,
        icon = Icons.Outlined.PersonAdd,
    )
    TextButton(onClick = onCancel, Modifier.fillMaxWidth(), enabled = !busy, content = ComposableSingletonsInlinePlayerPickerKt.`lambda-2`)
}

/**
 * Panel for choosing one player. Players in excluded can be seen but not chosen. A non-null queued
 * list switches the rows to the coloured QueueChoiceRow style and adds a colour legend.
 */
@Composable
fun InlinePlayerPicker(
    title: String,
    players: List<ClubPlayer>,
    excluded: List<Long>,
    c: ClubController,
    busy: Boolean,
    onClose: () -> Unit,
    queued: List<Long>? = null,
    onSelect: (Long) -> Unit,
) {
    var search by rememberSaveable { mutableStateOf("") }
    // Saveable, so an open create form stays open after a configuration change.
    var creating by rememberSaveable { mutableStateOf(false) }
    Panel {
        if (creating) {
            // onSelect doubles as onCreated, so creating a player also selects it.
            InlinePlayerCreator(
                c,
                busy,
                { creating = false },
                ct("Create & select", "Créer et sélectionner"),
                onSelect,
            )
            // Returns early so the header, search and list are not drawn under the create form.
            return@Panel
        }
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            UiText(
                title,
                Modifier.weight(1f),
                fontWeight = FontWeight.Bold,
            )
            IconButton(onClick = onClose) {
                UiIcon(Icons.Outlined.Close, ct("Close", "Fermer"))
            }
        }
        SearchField(search, { search = it })
        OutlineButton(
            ct("Add new player", "Ajouter un joueur"),
            { creating = true; c.dismissMessage() },
            Modifier.fillMaxWidth(),
            enabled = !busy,
            icon = Icons.Outlined.PersonAdd,
        )
        // The legend shows only in queue mode, where the row colours carry meaning.
        queued?.let {
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top,
            ) {
                UiText(ct("● Available", "● Disponible"), color = green, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
                UiText(ct("● Already queued", "● Déjà en file"), color = MiviVexTokens.error, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
            }
        }
        // Filtering runs again on every recomposition, using the current search text.
        val filtered = players.filter { PlayerContact.matches(it, search) }
        // The empty hint appears, but the batch list is still composed, just with no players.
        if (filtered.isEmpty()) UiText(ct("No matching players. Add a new player above.", "Aucun joueur trouvé. Ajoutez un joueur ci-dessus."), color = muted)
        PlayerBatchList(filtered, search) { player ->
            val isExcluded = excluded.contains(player.number)
            // A row is selectable only when not busy, not archived and not excluded.
            val enabled = !busy && !player.archived && !isExcluded
            if (queued != null) {
                val isQueued = queued.contains(player.number)
                QueueChoiceRow(player, isQueued, isExcluded, enabled) {
                    // Repeats the enabled check inside the click handler, in addition to disabling
                    // the clickable itself.
                    if (enabled) {
                        onSelect(player.number)
                    }
                }
            } else {
                // Archived is checked before excluded, so an archived player in excluded reads
                // "Archived".
                val subtitle =
                    when {
                        player.archived -> "Archived"
                        isExcluded -> "Not available for this selection"
                        else -> "PLAYER #${player.number}"
                    }
                PlayerIdentityRow(
                    player,
                    subtitle = subtitle,
                    modifier = Modifier.fillMaxWidth(),
                    enabled = enabled,
                    actionDescription = ct("Select player", "Choisir un joueur"),
                    onClick = { if (enabled) onSelect(player.number) },
                )
                Divider(color = line)
            }
        }
    }
}

/**
 * Tinted card for one player in queue mode. Its four derived values all test queued first, so a
 * player who is both queued and archived shows "Already queued" in the error colours.
 */
@Composable
private fun QueueChoiceRow(
    player: ClubPlayer,
    queued: Boolean,
    excluded: Boolean,
    enabled: Boolean,
    onSelect: () -> Unit,
) {
    val status = when {
        queued -> ct("Already queued", "Déjà en file")
        player.archived -> ct("Archived profile", "Profil archivé")
        // Excluded here means the player is at this table. It ranks below archived, so an archived
        // excluded player shows "Archived profile".
        excluded -> ct("Playing at this table", "Joue sur cette table")
        else -> ct("Available to add", "Disponible à ajouter")
    }
    val tone = when {
        queued -> MiviVexTokens.error
        player.archived -> muted
        excluded -> amber
        else -> green
    }
    val background = when {
        queued -> MiviVexTokens.errorContainer
        player.archived -> MiviVexTokens.container
        excluded -> MiviVexTokens.Achievement
        else -> MiviVexTokens.positiveContainer
    }
    val icon = when {
        queued -> Icons.Outlined.PlaylistAddCheck
        player.archived -> Icons.Outlined.Inventory2
        excluded -> Icons.Outlined.SportsScore
        else -> Icons.Outlined.AddCircleOutline
    }
    Surface(
        Modifier.fillMaxWidth()
            .clickable(enabled = enabled, role = Role.Button, onClick = onSelect)
            .semantics { stateDescription = status },
        shape = RoundedCornerShape(12.dp),
        color = background,
    ) {
        Row(
            Modifier.padding(12.dp).heightIn(min = MiviVexTokens.Touch),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The avatar size is 36 on the phone layout and 42 otherwise. The name font follows
            // the same switch, 14 or 16 sp.
            Avatar(player, if (phoneLayout()) 36 else 42)
            Column(
                Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(3.dp),
            ) {
                Text(
                    player.name,
                    color = ink,
                    fontSize = (if (phoneLayout()) 14 else 16).sp,
                    fontWeight = FontWeight.SemiBold,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2,
                )
                UiText("#${player.number}", color = muted, fontSize = 12.sp)
                UiText(status, color = tone, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
                player.phone?.let {
                    // Phone numbers are shown as entered
                    UiText(it, color = muted, fontSize = 12.sp, translate = false)
                }
            }
            // The icon has no content description because the status is already in the row's state
            // description. It is tinted with the same tone as the status text.
            UiIcon(icon, null, Modifier.size(22.dp), tone)
        }
    }
}
