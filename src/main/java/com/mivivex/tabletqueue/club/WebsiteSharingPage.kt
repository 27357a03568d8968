/*
 * Renders the club's website activation screen, which has two modes. Without a saved token it
 * collects an account identifier, phone country and activation code, then calls
 * `c.requestActivation`. With a token it shows sync status, the add-on notice and actions to sync,
 * reconnect, resume paused publication or disconnect. A local snapshot `saved` of
 * `c.webSharing.config()` picks the mode and is refreshed only when the live token differs after a
 * status change. The disconnect sheet receives the raw `MutableState` holders so its buttons can
 * read and reset this page's state directly.
 */
package com.mivivex.tabletqueue.club

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Check
import androidx.compose.material.icons.outlined.Link
import androidx.compose.material.icons.outlined.LinkOff
import androidx.compose.material.icons.outlined.Lock
import androidx.compose.material.icons.outlined.LockOpen
import androidx.compose.material.icons.outlined.Sync
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import java.text.SimpleDateFormat
import java.util.Date

/**
 * `busy` comes from the caller and is combined with `status.working` into `operationInProgress`,
 * which disables nearly every control while either is true.
 */
@Composable
internal fun WebsiteSharingPage(
    c: ClubController,
    busy: Boolean,
    onDismiss: () -> Unit,
) {
    // Plain `remember` is used here, so the snapshot is reread from config when the screen is
    // recreated. The identifier and phone country use `rememberSaveable` and survive recreation.
    val savedState = remember {
        mutableStateOf(c.webSharing.config())
    }
    var saved by savedState
    val tabletRecoveryStatus by c.tabletRecoveryStatus.collectAsState()
    val club by c.club.collectAsState()
    val identifierState = rememberSaveable {
        mutableStateOf(c.webSharing.accountIdentifier())
    }
    var identifier by identifierState
    val context: Context = LocalContext.current
    var phoneCountry by rememberSaveable {
        mutableStateOf(PhoneIdentifiers.defaultCountry(context))
    }
    // The code and password use plain `remember`, so they are cleared on recreation and never go
    // into saved instance state.
    val codeState = remember { mutableStateOf("") }
    var code by codeState
    val passwordState = remember { mutableStateOf("") }
    var password by passwordState
    val confirmDisconnectState = remember { mutableStateOf(false) }
    var confirmDisconnect by confirmDisconnectState
    var showResumeSheet by remember { mutableStateOf(false) }
    val reconnectingState = remember { mutableStateOf(false) }
    var reconnecting by reconnectingState
    var inputError by remember { mutableStateOf<String?>(null) }
    // The `State` holder itself is kept so it can be passed to `websiteSharingStatusContent`, not
    // just the current value.
    val statusState = c.webSharing.status.collectAsState()
    val status by statusState
    val operationInProgress = busy || status.working
    // This reruns whenever the status value changes and syncs the snapshot only if the token
    // changed. A non-blank new token (activation succeeded) closes the page. A blank one (after
    // disconnect) keeps it open in form mode. It also clears `reconnecting`, which ends the
    // reconnect flow.
    LaunchedEffect(status) {
        val current = c.webSharing.config()
        if (current.token != saved.token) {
            saved = current
            identifier = c.webSharing.accountIdentifier()
            reconnecting = false
            if (current.token.isNotBlank()) onDismiss()
        }
    }
    // `reconnecting` forces form mode while a token still exists. For example, with token "abc"
    // and reconnecting true, `connected` is false and the form shows. The identifier field stays
    // disabled because its `enabled` check still sees a non-blank token.
    val connected = saved.token.isNotBlank() && !reconnecting
    val accountUrl = "https://cuehall.example"

    FormPage(
        title = "Activation",
        subtitle = "Connect your Cuehall account",
        busy = operationInProgress,
        onDismiss = onDismiss,
        footer = {
            if (!connected) {
                PrimaryButton(
                    if (operationInProgress) "Connecting…" else "ACTIVATION",
                    {
                        // The normalized value is discarded and only the exception message is kept
                        // as the field error. The request below sends the raw `identifier` text.
                        inputError = runCatching { PhoneIdentifiers.normalize(identifier, phoneCountry) }.exceptionOrNull()?.message
                        // If `activationWebsiteAddress` throws, the tap does nothing and no error
                        // message is set.
                        if (inputError == null && runCatching { activationWebsiteAddress(accountUrl) }.isSuccess) {
                            c.requestActivation(
                                accountUrl,
                                identifier,
                                code,
                                onDone = onDismiss,
                            )
                        }
                    },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !operationInProgress && ClubRegion.valid(
                        club.preferences.country,
                        club.preferences.currency,
                    ),
                    icon = Icons.Outlined.LockOpen,
                )
            } else {
                // In connected mode the footer only closes the page.
                PrimaryButton("Done", onDismiss, Modifier.fillMaxWidth(), !operationInProgress, Icons.Outlined.Check)
            }
        },
        sheet = {
            if (showResumeSheet) {
                // Shown only from the paused-sync warning below. Its text warns that resuming
                // replaces the club's online data.
                AppSheet(
                    title = "Resume website sync?",
                    busy = operationInProgress,
                    onDismiss = { showResumeSheet = false },
                    footer = {
                        OutlineButton(
                            if (operationInProgress) "Working…" else "Keep paused",
                            onClick = { showResumeSheet = false },
                            modifier = Modifier.fillMaxWidth(),
                            enabled = !operationInProgress,
                        )
                        DangerButton(
                            "Resume website sync",
                            onClick = {
                                c.allowRecoveredPublication {}
                                showResumeSheet = false
                            },
                            modifier = Modifier.fillMaxWidth(),
                            enabled = !operationInProgress,
                        )
                    },
                ) {
                    UiText(
                        "This starts by replacing the online data for the current club. Do this only after reviewing the recovered device data.",
                        color = muted,
                    )
                }
            }
            if (confirmDisconnect) {
                // Dismissing by any route other than the buttons clears the typed password.
                // `DisconnectButtons` and `AccountPasswordField` return content lambdas that are
                // invoked with this sheet's receiver.
                AppSheet(
                    title = "Disconnect website?",
                    busy = operationInProgress,
                    onDismiss = { confirmDisconnect = false; password = "" },
                    footer = { DisconnectButtons(operationInProgress, confirmDisconnectState, passwordState, c, savedState, identifierState, codeState, reconnectingState)(this) },
                ) { AccountPasswordField(passwordState)(this) }
            }
        },
    ) {
        // Shown in both modes and disabled during any operation.
        ActivationPreferences(c, enabled = !operationInProgress)
        if (!connected) {
            UiText("Use the same email or phone number you registered on the website.", color = muted)
            // The validation error is cleared by edits to the identifier or code fields, not by
            // changing the phone country.
            inputError?.let { Notice(it, NoticeTone.ERROR) }
            Row(
                Modifier.fillMaxWidth().padding(vertical = 4.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                UiIcon(Icons.Outlined.Lock, contentDescription = null, Modifier.size(16.dp), muted)
                UiText("Cuehall.example", color = muted, style = MaterialTheme.typography.bodyMedium)
            }
            AccountIdentifierField(
                value = identifier,
                onValueChange = { identifier = it; inputError = null },
                selectedCountry = phoneCountry,
                onCountryChange = { phoneCountry = it },
                enabled = !operationInProgress && saved.token.isBlank(),
            )
            FormField(
                "Activation code", code, { code = it; inputError = null },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                visualTransformation = PasswordVisualTransformation(), enabled = !operationInProgress,
            )
            Notice("Sign in to restore your saved players, tables and history. Saved TVs reconnect on the same local network. The previous tablet signs out when it reconnects to the internet.")
            // The status panel appears in form mode only while the status reports pending.
            if (status.pending) {
                Panel(content = websiteSharingStatusContent(statusState))
            }
        } else {
            Notice("Connected to your account", NoticeTone.SUCCESS)
            // The recovery text comes from the controller's flow and updates as it changes.
            Notice(tabletRecoveryStatus, NoticeTone.INFO)
            UiText(saved.url, color = muted)
            UiText(c.webSharing.accountIdentifier(), color = ink)
            // `lastSuccess` is treated as epoch milliseconds, and 0 means no sync has succeeded
            // yet. The timestamp is formatted in the locale chosen by `LocalClubFrench`.
            if (status.lastSuccess > 0L) {
                UiText(
                    "Last sync: ${
                        SimpleDateFormat("dd MMM yyyy HH:mm", clubLocale(LocalClubFrench.current)).format(
                            Date(status.lastSuccess)
                        )
                    }",
                    color = muted,
                )
            }
            // This checks the licensing gate on each recomposition, the same call that enables
            // "Sync now" below.
            Notice(
                if (c.licensing.gate.onlineAccessActive()) {
                    "Online access add-on active"
                } else {
                    "Website reports require the optional \$50/year add-on. Automatic account backup is included with every package. Local records are kept."
                },
            )
            // Resume is offered only for a legacy-recovered club whose recovered data has not yet
            // been cleared for publication.
            if (club.legacyRecovery && !club.recoveryPublicationAllowed) {
                Notice("Website sync is paused to protect existing online records. Review recovered data before resuming.", NoticeTone.WARNING)
                OutlineButton(
                    "Resume website sync",
                    onClick = { showResumeSheet = true },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !operationInProgress,
                )
            }
            // Manual sync requires both idle state and active online access.
            OutlineButton(
                "Sync now", websiteSharingSyncAction(c), Modifier.fillMaxWidth(),
                !operationInProgress && c.licensing.gate.onlineAccessActive(),
                icon = Icons.Outlined.Sync,
            )
            // Reconnect is offered only when a stored account identifier exists, because the form
            // locks the identifier to that value.
            if (c.webSharing.accountIdentifier().isNotBlank()) {
                OutlineButton(
                    "Reconnect this account",
                    {
                        // This switches back to form mode with a blank code and the stored
                        // identifier reloaded. `reconnecting` is reset by the token-change effect
                        // above, not here.
                        reconnecting = true
                        code = ""
                        identifier = c.webSharing.accountIdentifier()
                    },
                    Modifier.fillMaxWidth(),
                    enabled = !operationInProgress,
                    icon = Icons.Outlined.Link,
                )
            }
            OutlineButton(
                "Disconnect website",
                { confirmDisconnect = true }, Modifier.fillMaxWidth(),
                !operationInProgress, icon = Icons.Outlined.LinkOff,
            )
        }
        // Sync errors from the status show in both modes, below the mode-specific content.
        status.error?.let { Notice(it, NoticeTone.ERROR) }
        UiText(
            "Your verified trial or subscription activates automatically. Keep the tablet online for the first check. Updating the app keeps your saved records.",
            color = muted,
        )
    }
}
