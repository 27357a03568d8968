/*
 * Renders the activation gate for the club tablet, reading the licensing detail text and
 * subscription state from the controller as Compose state. Local flags switch between the main
 * panel, the saved-records view and the website sharing page. The two subviews replace the panel
 * entirely by returning early. The panel picks its notices and buttons from the subscription's
 * expired and cardlessTrial flags. A manual check runs the licensing refresh in a coroutine, and a
 * checking flag disables most other controls while it runs.
 */
package com.mivivex.tabletqueue.club

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Key
import androidx.compose.material.icons.outlined.LockOpen
import androidx.compose.material.icons.outlined.Refresh
import androidx.compose.material3.Divider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch

@Composable
fun LicenseAccessScreen(c: ClubController, busy: Boolean) {
    val detail by c.licensing.detail.collectAsState()
    val subscription by c.licensing.subscription.collectAsState()
    val scope = rememberCoroutineScope()
    val uriHandler = LocalUriHandler.current
    // This flag is tested before the other state and the back handler are created, so while the
    // records view is open this screen registers no back handler of its own; the records view gets
    // a callback that clears the flag.
    var showRecords by remember { mutableStateOf(false) }
    if (showRecords) {
        TrialRecordsScreen(c) { showRecords = false }
        return
    }
    var showConnect by remember { mutableStateOf(false) }
    var showEmergency by remember { mutableStateOf(false) }
    var checking by remember { mutableStateOf(false) }
    // The handler is active only while the connect page or the emergency form is open. It closes
    // the connect page first, so with both flags set one back press closes connect and a second
    // closes the emergency form.
    BackHandler(enabled = showConnect || showEmergency) {
        if (showConnect) showConnect = false else showEmergency = false
    }
    if (showConnect) {
        WebsiteSharingPage(c, busy) { showConnect = false }
        return
    }
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(paper)
            .safeDrawingPadding()
            .imePadding(),
        contentAlignment = Alignment.TopCenter,
    ) {
        Column(
            modifier = Modifier
                .widthIn(max = 560.dp)
                .fillMaxWidth()
                .fillMaxHeight()
                .verticalScroll(rememberScrollState())
                .padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(18.dp, Alignment.CenterVertically),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Preferences are locked while the controller reports busy or a manual activation
            // check is running.
            ActivationPreferences(c, enabled = !busy && !checking)
            CalteVioLogo(modifier = Modifier.size(224.dp, 164.dp))
            UiText(
                "Tablet activation",
                style = MaterialTheme.typography.headlineLarge,
                textAlign = androidx.compose.ui.text.style.TextAlign.Center,
            )
            // An expired cardless trial shows a fixed prompt to pick a plan. Every other case,
            // such as an active trial or an expired paid subscription, shows the licensing detail
            // text.
            UiText(
                if (subscription.cardlessTrial && subscription.expired)
                    "Choose a plan to continue starting games."
                else detail,
                style = MaterialTheme.typography.bodyLarge,
                color = muted,
                textAlign = androidx.compose.ui.text.style.TextAlign.Center,
            )
            // The card appears only when an access message is present. The contact block under it
            // is skipped for expired subscriptions, because the expired non-trial branch below
            // adds its own, and an expired trial shows none.
            subscription.accessMessage?.let { message ->
                Surface(Modifier.fillMaxWidth(), shape = androidx.compose.foundation.shape.RoundedCornerShape(16.dp), color = MiviVexTokens.container) {
                    Column(Modifier.padding(18.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                        UiText("Message from CueDesk", style = MaterialTheme.typography.titleMedium, color = burgundy)
                        UiText(message, style = MaterialTheme.typography.bodyLarge)
                    }
                }
                if (!subscription.expired) SubscriptionContact()
            }
            // An expired trial offers purchase and a route to saved records. Any other expired
            // state only gets a restricted-access notice and contacts.
            if (subscription.expired) {
                if (subscription.cardlessTrial) {
                    Notice("Your trial has ended. Your players, tables and history are saved.", NoticeTone.ERROR)
                    UiText(
                        "Games started before expiry can finish on the TV for up to two hours. Starting another game requires a paid plan.",
                        style = MaterialTheme.typography.bodyMedium,
                        color = muted,
                        textAlign = androidx.compose.ui.text.style.TextAlign.Center,
                    )
                    PrimaryButton("Choose a plan", { uriHandler.openUri("https://cuedesk.example/purchase") }, modifier = Modifier.fillMaxWidth())
                    OutlineButton("View saved records", { showRecords = true }, modifier = Modifier.fillMaxWidth())
                } else {
                    Notice("App access is restricted. Contact cuedesk.example for help.", NoticeTone.ERROR)
                    SubscriptionContact()
                }
            }
            // Both branches open the same connect page and differ only in style: an expired trial
            // gets the outline button so that the purchase button above stays the primary action.
            if (subscription.cardlessTrial && subscription.expired) {
                OutlineButton("ACTIVATION", { showConnect = true }, modifier = Modifier.fillMaxWidth(), enabled = !busy && !checking, icon = Icons.Outlined.LockOpen)
            } else {
                PrimaryButton("ACTIVATION", { showConnect = true }, modifier = Modifier.fillMaxWidth(), enabled = !busy && !checking, icon = Icons.Outlined.LockOpen)
            }
            // Manual checking is offered only once a web sharing token is set; a blank token hides
            // the button. The config is read again on each recomposition.
            if (c.webSharing.config().token.isNotBlank()) {
                OutlineButton(
                    if (checking) "Checking…" else "Check activation",
                    {
                        // The finally block resets checking even if the refresh throws or the
                        // composition's scope is cancelled. Disabling the button while checking
                        // keeps two refreshes from overlapping.
                        scope.launch {
                            checking = true
                            try { c.licensing.refresh(true) } finally { checking = false }
                        }
                    },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !checking,
                    icon = Icons.Outlined.Refresh,
                )
            }
            UiText(
                "Your players, tables and history are safe. Activation never clears your club data.",
                style = MaterialTheme.typography.bodyMedium,
                color = muted,
                textAlign = androidx.compose.ui.text.style.TextAlign.Center,
            )
            Divider(color = line)
            // This toggles the emergency form open or closed. It stays disabled during a check but
            // not while busy.
            TextButton(onClick = { showEmergency = !showEmergency }, enabled = !checking) {
                Icon(Icons.Outlined.Key, null)
                Spacer(Modifier.width(8.dp))
                UiText(if (showEmergency) "Close emergency access" else "Use an emergency code")
            }
            // The form receives a combined disabled state, so it locks during either a busy
            // controller or a running check.
            if (showEmergency) EmergencyAccessForm(c, busy || checking)
        }
    }
}
