/*
 * Shows the club settings list and, over it, the settings page chosen by the saved page key. The
 * item builders get the shared page state so they can set the key themselves, while the three menu
 * rows set it directly. Each page's dismiss or back callback writes "" back, which removes the
 * page. Pages pass their edits on to controller calls and receive the busy flag.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.unit.dp

// Settings list; the saved page key opens the matching settings page on top of it.
@Composable
fun ClubSettingsContent(
    snapshot: ClubSnapshot,
    controller: ClubController,
    busy: Boolean,
    onBackup: () -> Unit,
    onRestore: () -> Unit,
    onRecoveryExport: () -> Unit = {}
) {
    // Saved so the open settings page survives recreation; "" shows only the list, and a key
    // with no branch below adds no page.
    val pageState = rememberSaveable { mutableStateOf("") }
    var page by pageState
    val preferences = snapshot.preferences
    LazyColumn(
        contentPadding = PaddingValues(start = 22.dp, top = 0.dp, end = 22.dp, bottom = 22.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // Passing pageState rather than page lets these builders open a page by writing the key;
        // each returns a function that is called with the item scope.
        item { ClubSettingsPackageItem(controller, pageState)(this) }
        item { ClubSettingsHoursItem(preferences, controller, pageState)(this) }
        item { ClubSettingsPricesItem(preferences, controller, pageState)(this) }
        item { Panel { ClubSettingsResetPanel(controller, pageState)(this) } }
        item { SettingsMenuRow(AppIcon.Report, "Website sharing", "Voluntary club website sharing") { page = "website" } }
        item { SettingsMenuRow(AppIcon.Settings, "Language", "Czech or English names inside the app") { page = "language" } }
        item { SettingsMenuRow(AppIcon.User, "Backup and restore", "Backup and restore") { page = "backup" } }
    }
    // The rows below set only "website", "language" and "backup", so the other keys come from the
    // item builders. Example: tapping Language sets "language" and LanguagePage is drawn after the
    // list; its dismiss sets "", no branch matches, and only the list remains.
    when (page) {
        "hours" -> BusinessHoursPage(snapshot, busy, onDismiss = { page = "" }) { open, close -> controller.businessHours(open, close) }
        "fees" -> GameFeesPage(snapshot, busy, onDismiss = { page = "" }) { game, price, promo, isAutomatic, schedule ->
            controller.tablePricing(game, price, promo, isAutomatic, schedule)
        }
        "backup" -> BackupRestorePage(snapshot, busy, onDismiss = { page = "" }, onBackup, onRestore, controller.hasRecoveryBackup(), onRecoveryExport)
        "loyalty" -> {
            // Without loyalty access, a "loyalty" or "reset" key opens the package page instead,
            // so a restored key cannot open a loyalty page the package lacks.
            if (controller.packageAccess.loyalty) {
                LoyaltySettingsPage(snapshot, busy, onDismiss = { page = "" }) { days, enabled -> controller.loyaltyRule(days, enabled) }
            } else {
                PackageSettingsPage(snapshot, controller, busy, onBack = { page = "" })
            }
        }
        "reset" -> {
            if (controller.packageAccess.loyalty) {
                // Dismissing also calls controller.dismissMessage(), and the reset itself closes
                // the sheet through the callback given to resetLoyalty.
                ResetLoyaltySheet(snapshot, busy, onDismiss = { page = ""; controller.dismissMessage() }) { password ->
                    controller.resetLoyalty(password) { page = "" }
                }
            } else {
                PackageSettingsPage(snapshot, controller, busy, onBack = { page = "" })
            }
        }
        "package" -> PackageSettingsPage(snapshot, controller, busy, onBack = { page = "" })
        "website" -> WebsiteSharingPage(controller, busy, onDismiss = { page = "" })
        "language" -> LanguagePage(snapshot, busy, onDismiss = { page = "" }) { controller.language(it) }
    }
}
