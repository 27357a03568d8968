/*
 * Two Compose form screens for club data: one creates or edits a player profile, the other pairs a
 * table with its TV and sets the table's game fee. Each screen keeps its field text in saveable
 * state and re-derives validity on every recomposition. Each also reads the controller's club flow
 * to compare the input against existing records. Both clear the controller message once on entry.
 * The player form hands its values and onDismiss to savePlayer, while the table form calls connect
 * and then picks a progress, success or failure sheet from its flags, busy and the form message.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material.icons.outlined.Check
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material.icons.outlined.Lock
import androidx.compose.material.icons.outlined.Sync
import androidx.compose.material.icons.outlined.VerifiedUser
import androidx.compose.material.icons.outlined.Wifi
import androidx.compose.material.icons.outlined.WifiOff
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import com.mivivex.club.PlayerNames
import java.util.Locale

/**
 * Shows the create form when player is null and the edit form otherwise. Save is enabled only when
 * both validators succeed and no other player shares the name's key.
 */
@Composable
internal fun PlayerEditor(
    player: ClubPlayer?,
    busy: Boolean,
    c: ClubController,
    onDismiss: () -> Unit
) {
    val name = rememberSaveable { mutableStateOf(player?.name.orEmpty()) }
    val phone = rememberSaveable { mutableStateOf(player?.phone.orEmpty()) }
    // runCatching turns a throwing validator into a Result. Its exception message is shown under
    // the field, and isSuccess gates the Save button.
    val phoneValidation = runCatching { PlayerContact.validate(phone.value) }
    val club by c.club.collectAsState()
    val nameValidation = runCatching { PlayerNames.validate(name.value) }
    // Names collide when PlayerNames.key gives the same value, even if the raw text differs. The
    // edited player is skipped by number so it never clashes with itself. When creating,
    // player?.number is null, so no existing player is skipped.
    val duplicate = club.players.firstOrNull { existing ->
        existing.number != player?.number &&
            PlayerNames.key(existing.name) == PlayerNames.key(name.value)
    }
    // The duplicate message takes priority over the validator message. The validator message is
    // hidden while the field is empty, but the button still checks nameValidation directly.
    val error = duplicate?.let {
        "This name is already used by ${it.name} (#${it.number})."
    } ?: if (name.value.isNotEmpty()) nameValidation.exceptionOrNull()?.message else null
    // Keyed on Unit, so it runs only when the editor first enters composition and clears any
    // message left from an earlier screen.
    LaunchedEffect(Unit) { c.dismissMessage() }
    FormPage(
        if (player == null) "Create player" else "Edit profile",
        if (player == null) "New club profile" else "${player.name} · Club ID #${player.number}",
        busy,
        onDismiss,
        footer = {
            PrimaryButton(
                if (player == null) "Create player" else "Save changes",
                {
                    // Sends the untrimmed name and phone, and null as the third argument.
                    // onDismiss is handed to the controller rather than called here.
                    c.savePlayer(
                        player?.number,
                        name.value,
                        null,
                        onDismiss,
                        phone.value
                    )
                },
                modifier = Modifier.fillMaxWidth(),
                enabled = !busy && nameValidation.isSuccess &&
                    duplicate == null && phoneValidation.isSuccess,
                icon = if (player == null) Icons.Outlined.Add else Icons.Outlined.Check
            )
        }
    ) {
        FormField(
            "Player name",
            name.value,
            { raw ->
                if (raw.length <= 60) {
                    name.value = raw
                    c.dismissMessage()
                }
            },
            supportingText = "Required · 1–60 characters · Must be unique",
            error = error
        )
        FormField(
            ct("Phone number (optional)", "Téléphone (facultatif)"),
            phone.value,
            { phone.value = it.take(40) },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
            supportingText = ct(
                "Private club contact · Search with or without spaces",
                "Contact privé du club · Recherche avec ou sans espaces"
            ),
            error = phoneValidation.exceptionOrNull()?.message
        )
        Panel {
            PanelTitle("Club ID")
            SettingsRow(
                Icons.Outlined.VerifiedUser,
                if (player == null) "Assigned automatically" else "PLAYER #${player.number}",
                if (player == null) {
                    "Unique club numbers start at 10."
                } else {
                    "This number stays the same when edited."
                }
            )
        }
        Notice(
            if (duplicate == null) {
                "Player IDs cannot be edited or reused, even after archiving."
            } else {
                "Names must be unique across active and archived profiles. " +
                    "Extra spaces and letter case do not create a different name."
            },
            if (duplicate == null) NoticeTone.INFO else NoticeTone.WARNING
        )
    }
}

/**
 * Edits the pairing of one table with its TV. A non-null tableState takes the place of the state
 * looked up by table id.
 */
@Composable
internal fun TableEditor(
    table: ClubTable?,
    count: Int,
    busy: Boolean,
    c: ClubController,
    onDismiss: () -> Unit,
    onOpen: (String) -> Unit = {},
    tableState: TableState? = null
) {
    val name = rememberSaveable { mutableStateOf(table?.name.orEmpty()) }
    val code = rememberSaveable { mutableStateOf(table?.code.orEmpty()) }
    val fee = rememberSaveable {
        mutableStateOf(table?.regularPrice?.let { ClubPreferences.feeText(it) }.orEmpty())
    }
    // Recomputed on every recomposition. A null result means the fee text could not be parsed,
    // which disables submit and shows the fee error.
    val feeCents = ClubPreferences.cents(fee.value)
    val attempted = rememberSaveable { mutableStateOf(false) }
    val success = rememberSaveable { mutableStateOf(false) }
    // Uses remember rather than rememberSaveable, unlike attempted and success, so a dismissed
    // failure sheet reappears after the screen is recreated.
    val resultDismissed = remember { mutableStateOf(false) }
    val states by c.states.collectAsState()
    val club by c.club.collectAsState()
    val message = LocalFormMessage.current
    val liveState = tableState ?: table?.let { states[it.id] }
    // An existing table is matched by id. For a new table, nothing matches by id, so it falls back
    // to a table whose code matches without regard to case and whose name equals the trimmed
    // input. This lets the success sheet open the newly added table.
    val existingTable = club.tables.firstOrNull { it.id == table?.id }
        ?: club.tables.firstOrNull {
            it.code.equals(code.value, ignoreCase = true) && it.name == name.value.trim()
        }
    LaunchedEffect(Unit) { c.dismissMessage() }
    // Repeats the button's enabled check because the Try again button has no enabled condition. It
    // also resets resultDismissed so a fresh result sheet can appear.
    fun submit() {
        if (feeCents == null || name.value.isBlank() || code.value.isBlank()) return
        attempted.value = true
        resultDismissed.value = false
        c.dismissMessage()
        // Passes the original table, which is null when adding, along with the raw name and code.
        // Only the success callback sets success, and it stays true from then on.
        c.connect(table, name.value, code.value, feeCents) { success.value = true }
    }
    FormPage(
        if (table == null) "Add a table" else "Table settings",
        if (table == null) {
            "Connect one table to its own TV"
        } else {
            "${table.name} · ${
                uiString(if (liveState?.online == true) "TV connected" else "TV offline")
            }"
        },
        busy,
        onDismiss,
        footer = {
            OutlineButton(
                if (table == null) "Close" else "Cancel",
                onDismiss,
                Modifier.weight(1f),
                enabled = !busy
            )
            PrimaryButton(
                if (table == null) "Connect this table" else "Save & reconnect",
                ::submit,
                Modifier.weight(1f),
                enabled = !busy && name.value.isNotBlank() &&
                    code.value.isNotBlank() && feeCents != null,
                icon = Icons.Outlined.Wifi
            )
        }
    ) {
        FormField(
            "Table name",
            name.value,
            { if (it.length <= 40) name.value = it },
            supportingText = "Required · Up to 40 characters"
        )
        FormField(
            "TV pair code",
            code.value,
            {
                // Filtering runs before take, so the 12-character limit counts only kept
                // characters. For example, "ab-12 c" becomes "AB12C". Locale.ROOT keeps
                // uppercasing independent of the device language.
                code.value = it.filter(Char::isLetterOrDigit).take(12)
                    .uppercase(Locale.ROOT)
            },
            keyboardOptions = KeyboardOptions(capitalization = KeyboardCapitalization.Characters),
            supportingText = "Enter the code shown on this table's TV. Letters and numbers only."
        )
        FormField(
            "Game fee", fee.value, { fee.value = it.take(12) },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
            supportingText = uiString("Required · Currency: {0}").replace(
                "{0}",
                club.preferences.currencyCode
            ),
            error = if (fee.value.isBlank() || feeCents != null) {
                // A blank fee shows no error, yet submit stays disabled because cents gives null.
                null
            } else {
                "Enter a valid game fee with up to two decimals."
            }
        )
        Notice(
            "Use the TV's current pair code on the same local network, even if it was connected " +
                "before. Only saved players are imported."
        )
        if (table != null) {
            Panel {
                PanelTitle("Paired scoreboard")
                SettingsRow(
                    Icons.Outlined.VerifiedUser,
                    "Device identity",
                    "TV · ${table.device.take(8)}"
                )
            }
            Notice(
                "Changing a pairing code cannot move this table to a different TV. " +
                    "Its address is found and updated automatically."
            )
        }
    }
    // The order of these checks matters. The progress sheet shows while a submit is running.
    // Success then overrides everything. The failure sheet needs a message and must not have been
    // dismissed. The progress sheet's empty onDismiss keeps it from being closed.
    if (attempted.value && busy && !success.value && !resultDismissed.value) {
        FeedbackSheet(
            "Finding and connecting…",
            "Looking for the scoreboard and verifying its TV identity.",
            Icons.Outlined.Wifi,
            onDismiss = {},
            busy = true
        )
    } else if (success.value) {
        FeedbackSheet(
            "Table connected",
            "Saved TV players are now available on this tablet.",
            Icons.Outlined.CheckCircle,
            { onDismiss(); existingTable?.let { onOpen(it.id) } },
            NoticeTone.SUCCESS,
            actionLabel = "Open ${name.value.trim()}"
        )
    } else if (attempted.value && message != null && !resultDismissed.value) {
        // The title comes from case-insensitive substring matches on the message, and the first
        // match wins. For example, "linked to another tablet" gives "TV already assigned". With no
        // match, an existing table that is not online gives "Connected · Sync pending".
        val lower = message.lowercase(Locale.ROOT)
        val title = when {
            "more than one" in lower -> "Pairing code conflict"
            "different tv" in lower || "different scoreboard" in lower -> {
                "Different TV detected"
            }
            "another table" in lower || "another tablet" in lower -> "TV already assigned"
            existingTable != null && states[existingTable.id]?.online != true -> {
                "Connected · Sync pending"
            }
            else -> "TV not found"
        }
        AppSheet(
            title,
            name.value.trim(),
            onDismiss = { resultDismissed.value = true },
            footer = {
                OutlineButton(
                    "Back to details",
                    { resultDismissed.value = true },
                    Modifier.weight(1f)
                )
                PrimaryButton(
                    "Try again", ::submit, Modifier.weight(1f),
                    icon = Icons.Outlined.Sync
                )
            }
        ) {
            // The icon is chosen by comparing title strings, so renaming a title above must be
            // mirrored here.
            IllustratedState(
                when (title) {
                    "TV already assigned" -> Icons.Outlined.Lock
                    "Different TV detected" -> Icons.Outlined.VerifiedUser
                    else -> Icons.Outlined.WifiOff
                }
            )
            Notice(message, NoticeTone.WARNING)
        }
    }
}
