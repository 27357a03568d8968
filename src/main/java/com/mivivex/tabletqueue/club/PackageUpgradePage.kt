/*
 * Renders a full-page form telling the user that a table is either paused or blocked by the
 * package's active-table limit, then offers two ways forward. The single reason value drives a
 * paused flag that picks the title, the explanatory lines and whether the table name shows. The
 * footer holds two buttons. The upgrade button prefers the caller's website callback; otherwise it
 * tries to open the site and, if that throws, copies the address and reveals a notice. The other
 * button hands off to table management. The body shows the current package and usage, the list of
 * available packages and the steps for upgrading.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.OpenInNew
import androidx.compose.material.icons.outlined.Public
import androidx.compose.material.icons.outlined.Tune
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.caltevio.licensing.ProductPackage

@Composable
internal fun PackageUpgradePage(
    plan: ProductPackage,
    activeTables: Int,
    reason: PackageUpgradeReason,
    tableName: String? = null,
    onDismiss: () -> Unit,
    onManageTables: () -> Unit,
    onOpenWebsite: (() -> Unit)? = null,
) {
    val uriHandler = LocalUriHandler.current
    val clipboard = LocalClipboardManager.current
    // This flag is kept across recompositions by remember and only ever flips from false to true,
    // so once the copied notice appears it stays for as long as this page remains in the
    // composition.
    var copiedAddress by remember { mutableStateOf(false) }
    // Every reason other than PAUSED_TABLE is treated as the limit-reached case, so any further
    // reason values fall into the limit wording for the title and texts.
    val paused = reason == PackageUpgradeReason.PAUSED_TABLE
    val title = if (paused) "Table paused" else "Table limit reached"
    FormPage(
        title = title,
        subtitle = "Package access",
        false,
        onDismiss = onDismiss,
        footer = {
            Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // This notice appears above the buttons only after the open attempt below has
                // failed and the address has been copied.
                if (copiedAddress) {
                    UiText(
                        text = "Website address copied. Open CueDesk.example in your browser.",
                        color = muted,
                    )
                }
                PrimaryButton(
                    text = "Upgrade at CueDesk.example",
                    onClick = {
                        if (onOpenWebsite != null) {
                            // When the caller supplies this callback, the local open and clipboard
                            // fallback are skipped entirely, so copiedAddress never becomes true
                            // on this path.
                            onOpenWebsite()
                        } else {
                            // Fall back to copying the address when no browser can open it
                            runCatching { uriHandler.openUri("https://cuedesk.example") }
                                .onFailure {
                                    // Any exception thrown by openUri lands here, for instance
                                    // when no app on the device can handle the link. The same
                                    // address string is then placed on the clipboard and the
                                    // notice is switched on.
                                    clipboard.setText(AnnotatedString("https://cuedesk.example"))
                                    copiedAddress = true
                                }
                        }
                    },
                    Modifier.fillMaxWidth().testTag("package-upgrade-website"),
                    icon = Icons.Outlined.OpenInNew,
                )
                // This button delegates directly to the caller, and the page does not change any
                // table state itself.
                OutlineButton(
                    text = "Choose active tables",
                    onClick = onManageTables,
                    Modifier.fillMaxWidth().testTag("package-upgrade-manage"),
                    icon = Icons.Outlined.Tune,
                )
            }
        },
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(16.dp),
            modifier = Modifier.fillMaxWidth().testTag("package-upgrade-reason"),
        ) {
            Surface(shape = RoundedCornerShape(16.dp), color = rose) {}
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                // The name line needs both conditions. In the limit-reached case, or when the
                // caller passes no name, only the sentence below appears.
                if (paused && tableName != null) UiText(tableName, style = MaterialTheme.typography.titleLarge)
                UiText(
                    if (paused) "This table is outside your current active-table allowance." else
                        "You have used all the active tables in your current package.",
                    color = ink,
                )
            }
        }
        Surface(
            shape = RoundedCornerShape(16.dp),
            color = MiviVexTokens.header,
            modifier = Modifier.fillMaxWidth().testTag("package-upgrade-current"),
        ) {
            // The summary is given the same plan and active-table count passed into this page, so
            // it reflects the caller's figures rather than anything computed here.
            PackageUpgradeCurrent(plan, activeTables)
        }
        UiText(
            if (paused) {
                "Your table and its saved games are kept. Upgrade to use more tables at the same time, " +
                    "or choose which tables stay active."
            } else {
                "Upgrade to connect another TV. You can also change which saved tables stay active within " +
                    "your current limit."
            },
            color = muted,
        )
        UiText(
            "Available packages",
            modifier = Modifier.semantics {
                // This marks the text as a heading for accessibility services, so screen-reader
                // users can jump straight to the package list.
                heading()
            },
            style = MaterialTheme.typography.titleLarge,
        )
        Surface(
            shape = RoundedCornerShape(16.dp),
            color = MiviVexTokens.surface,
        ) {
            // Only the plan is passed here, and the active-table count is not given to the list.
            PackageUpgradeList(plan)
        }
        Column(
            Modifier.fillMaxWidth().padding(vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                UiIcon(Icons.Outlined.Public, null, tint = burgundy)
                UiText("CueDesk.example", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleLarge)
            }
            UiText(
                "Contact us at CueDesk.example and tell us which package you would like. " +
                    "We will help you upgrade your account.",
                color = ink,
            )
            // This states that the new package reaches the tablet only once it is online, after
            // which the active tables can be chosen again.
            UiText(
                "After the upgrade, connect your tablet to the internet to receive your new package " +
                    "and choose your active tables.",
                color = muted,
            )
        }
    }
}
