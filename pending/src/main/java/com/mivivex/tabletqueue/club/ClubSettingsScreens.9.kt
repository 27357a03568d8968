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

@Composable
internal fun WebsiteSharingPage(
    c: ClubController,
    busy: Boolean,
    onDismiss: () -> Unit,
) {
    // Snapshot of the stored config, held only for this composition. It lags the live config until
    // the status effect or the disconnect callback refreshes it.
    var saved by remember {
        mutableStateOf(c.webSharing.config())
    }
    val tabletRecoveryStatus by c.tabletRecoveryStatus.collectAsState()
    val club by c.club.collectAsState()
    var identifier by rememberSaveable {
        mutableStateOf(c.webSharing.accountIdentifier())
    }
    val context: Context = LocalContext.current
    var phoneCountry by rememberSaveable {
        mutableStateOf(PhoneIdentifiers.defaultCountry(context))
    }
    // Code and password use plain remember, so they are lost on configuration change. Identifier
    // and phone country use rememberSaveable and survive it.
    var code by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var confirmDisconnect by remember { mutableStateOf(false) }
    var showResumeSheet by remember { mutableStateOf(false) }
    var reconnecting by remember { mutableStateOf(false) }
    var inputError by remember { mutableStateOf<String?>(null) }
    val status by c.webSharing.status.collectAsState()
    // Either the caller's busy flag or a running sync disables every action on the page.
    val operationInProgress = busy || status.working
    // Runs again whenever the sync status emits, and compares the stored token with the snapshot
    // in saved. A new non-blank token means activation finished, so the page closes. A token that
    // turned blank only refreshes the state and keeps the page open.
    LaunchedEffect(status) {
        val current = c.webSharing.config()
        if (current.token != saved.token) {
            saved = current
            identifier = c.webSharing.accountIdentifier()
            reconnecting = false
            if (current.token.isNotBlank()) onDismiss()
        }
    }
    // A stored token alone does not mean connected. Setting reconnecting brings back the
    // activation form until a token change clears it.
    val connected = saved.token.isNotBlank() && !reconnecting
    val accountUrl = "https://cuehall.example"

    FormPage(
        title = "Activation",
        subtitle = "Connect your Cuehall account",
        busy = operationInProgress,
        onDismiss = onDismiss,
        footer = {
            if (!connected) {
                // Also disabled until the club's country and currency form a valid region.
                PrimaryButton(
                    if (operationInProgress) "Connecting…" else "ACTIVATION",
                    {
                        // The validation result is assigned before the check so the error shows
                        // even when activation is skipped. Activation runs only with a valid
                        // identifier and an endpoint the policy accepts.
                        inputError = WebsiteCredentialValidator.identifierError(identifier)
                        if (inputError == null && WebEndpointPolicy.isSecureEndpoint(accountUrl)) {
                            c.activateWebsite(
                                accountUrl,
                                identifier,
                                code,
                                onSuccess = onDismiss,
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
                PrimaryButton("Done", onDismiss, Modifier.fillMaxWidth(), !operationInProgress, Icons.Outlined.Check)
            }
        },
        sheet = {
            if (showResumeSheet) {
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
                                c.resumeLegacyRecoveryPublication()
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
                // Closing the sheet either way clears the typed password, so it is not shown when
                // the sheet opens again.
                AppSheet(
                    title = "Disconnect website?",
                    busy = operationInProgress,
                    onDismiss = { confirmDisconnect = false; password = "" },
                    footer = {
                        OutlineButton(
                            if (operationInProgress) "Working…" else "Keep connected",
                            onClick = { confirmDisconnect = false; password = "" },
                            modifier = Modifier.fillMaxWidth(),
                            enabled = !operationInProgress,
                        )
                        DangerButton(
                            "Disconnect",
                            {
                                // Refreshing saved here keeps it equal to the new config, so the
                                // status effect sees no token change for this disconnect. Setting
                                // reconnecting keeps the activation form shown afterwards. The
                                // button stays disabled until something is typed.
                                c.disconnectWebsite(onSuccess = {
                                    saved = c.webSharing.config()
                                    identifier = c.webSharing.accountIdentifier()
                                    code = ""
                                    password = ""
                                    confirmDisconnect = false
                                    reconnecting = true
                                })
                            },
                            Modifier.fillMaxWidth(),
                            !operationInProgress && password.isNotBlank(),
                        )
                    },
                ) {
                    UiText(
                        "Type the account password or the exact phrase DISCONNECT to end this connection.",
                        color = muted,
                    )
                    FormField("Password or DISCONNECT", password, { password = it })
                }
            }
        },
    ) {
        ActivationPreferences(c, enabled = !operationInProgress)
        if (!connected) {
            UiText("Use the same email or phone number you registered on the website.", color = muted)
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
                phoneCountry = phoneCountry,
                onPhoneCountryChange = { phoneCountry = it },
                enabled = !operationInProgress && saved.token.isBlank(),
            )
            FormField(
                "Activation code", code, { code = it; inputError = null },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                visualTransformation = PasswordVisualTransformation(), enabled = !operationInProgress,
            )
            Notice("Sign in to restore your saved players, tables and history. Saved TVs reconnect on the same local network. The previous tablet signs out when it reconnects to the internet.")
            if (status.pending) {
                Panel {
                    status.pendingOperation?.let {
                        UiText(it.displayName, style = MaterialTheme.typography.bodyMedium)
                        UiText("Will sync automatically when online.", color = muted)
                    }
                }
            }
        } else {
            Notice("Connected to your account", NoticeTone.SUCCESS)
            Notice(tabletRecoveryStatus, NoticeTone.INFO)
            UiText(saved.url, color = muted)
            UiText(c.webSharing.accountIdentifier(), color = ink)
            // A value of zero means no successful sync yet. Any other value is read as epoch
            // milliseconds.
            if (status.lastSuccess > 0L) {
                // The pattern uses the club's locale, so month names follow the club's language
                // setting.
                UiText(
                    "Last sync: ${
                        SimpleDateFormat("dd MMM yyyy HH:mm", clubLocale(LocalClubFrench.current)).format(
                            Date(status.lastSuccess)
                        )
                    }",
                    color = muted,
                )
            }
            Notice(
                if (c.licensing.gate.onlineAccessActive()) {
                    "Online access add-on active"
                } else {
                    "Website reports require the optional \$50/year add-on. Automatic account backup is included with every package. Local records are kept."
                },
            )
            // Shown only for a legacy recovery whose online publication is still blocked. Resuming
            // goes through a confirmation sheet because it replaces the club's online data.
            if (club.legacyRecovery && !club.recoveryPublicationAllowed) {
                Notice("Website sync is paused to protect existing online records. Review recovered data before resuming.", NoticeTone.WARNING)
                OutlineButton(
                    "Resume website sync",
                    onClick = { showResumeSheet = true },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !operationInProgress,
                )
            }
            // Manual sync also needs the online access add-on, not just a connection.
            OutlineButton(
                "Sync now", { c.syncNow() }, Modifier.fillMaxWidth(),
                !operationInProgress && c.licensing.gate.onlineAccessActive(),
                icon = Icons.Outlined.Sync,
            )
            // Offered only when an account identifier is stored. It clears the code and resets the
            // identifier to the stored one before showing the activation form.
            if (c.webSharing.accountIdentifier().isNotBlank()) {
                OutlineButton(
                    "Reconnect this account",
                    {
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
        // Errors are shown in both the connected and the activation layouts.
        status.error?.let { Notice(it, NoticeTone.ERROR) }
        UiText(
            "Your verified trial or subscription activates automatically. Keep the tablet online for the first check. Updating the app keeps your saved records.",
            color = muted,
        )
    }
}

/**
 * The when has no else branch, so a new ClubPage value fails to compile until it is mapped. Every
 * settings-type page maps to More.
 */
private fun ClubPage.destination(): ClubDestination = when (this) {
    ClubPage.Home -> ClubDestination.Home
    ClubPage.Players -> ClubDestination.Players
    ClubPage.Tables -> ClubDestination.Tables
    ClubPage.Leagues -> ClubDestination.Leagues
    ClubPage.Settings,
    ClubPage.Preferences,
    ClubPage.Subscription,
    ClubPage.Financial,
    ClubPage.Security,
    ClubPage.LiveCode,
    ClubPage.Menu,
    ClubPage.Help,
    ClubPage.Accounts -> ClubDestination.More
}
