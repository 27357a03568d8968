/*
 * Provides the two faces of the Club tab: a locked screen that takes the admin password, and an
 * unlocked screen with Reports and Settings segments. The report selection lives in local state
 * seeded once from the controller's store. A LaunchedEffect pushes every change back to the
 * controller, and metrics are recomputed from it on each composition. Period, month, export and
 * lock-confirmation sheets are drawn last, each opened by its own boolean state.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Description
import androidx.compose.material.icons.outlined.Lock
import androidx.compose.material.icons.outlined.LockOpen
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import java.text.DateFormatSymbols

/** The Club tab while locked: the admin password opens it through the controller. */
@Composable
fun ClubUnlockScreen(controller: ClubController, unlockedBefore: Boolean = false) {
    // Plain remember keeps the typed password only while this screen is in composition, so leaving
    // or recreating it clears the field.
    val password = remember { mutableStateOf("") }
    // The edit action and the submit action both receive invalid, so the error text shows only
    // what those actions set.
    val invalid = remember { mutableStateOf(false) }
    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(pageInset),
        verticalArrangement = Arrangement.spacedBy(MiviVexTokens.Space.Medium),
    ) {
        IllustratedState(Icons.Outlined.Lock)
        SectionTitle(
            ct("Club is locked", "Le Club est verrouillé"),
            if (unlockedBefore) ct("Enter the admin password again.", "Saisissez à nouveau le mot de passe administrateur.")
            else ct("Enter the admin password to open reports and settings.", "Saisissez le mot de passe administrateur pour ouvrir les rapports et réglages."),
        )
        FormField(
            ct("Admin password", "Mot de passe administrateur"),
            password.value,
            PasswordChangedAction(password, invalid),
            error = if (invalid.value) ct("Incorrect password.", "Mot de passe incorrect.") else null,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
            visualTransformation = PasswordVisualTransformation(),
        )
        // The unlock button stays disabled while the password is empty, so UnlockSubmitAction
        // never runs with blank input.
        PrimaryButton(ct("Unlock Club", "Déverrouiller le Club"), UnlockSubmitAction(controller, password, invalid), Modifier.fillMaxWidth(), password.value.isNotEmpty(), Icons.Outlined.LockOpen)
    }
}

/** The unlocked Club tab: reports for a chosen period, the club settings, and locking the club. */
@Composable
fun ClubAdminScreen(
    club: ClubSnapshot,
    controller: ClubController,
    busy: Boolean,
    exportGames: (List<ClubGame>, String) -> Unit,
    onCreateBackup: () -> Unit,
    onRestore: () -> Unit,
    onRecoveryExport: () -> Unit,
) {
    val prefs = club.preferences
    val fr = LocalClubFrench.current
    // Tab 0 shows reports and 1 shows settings. rememberSaveable keeps the choice across
    // configuration changes.
    var tab by rememberSaveable { mutableIntStateOf(0) }
    // Read from the store only on first composition, and from then on changed only by the pickers
    // and the reports item.
    val selectionState = remember { mutableStateOf(controller.store.reportSelection()) }
    // The year is held as text, seeded once from the selection's year, and passed to the reports
    // item together with selectionState.
    val yearState = remember { mutableStateOf(selectionState.value.year.toString()) }
    val periodPicker = remember { mutableStateOf(false) }
    val monthPicker = remember { mutableStateOf(false) }
    val exporting = remember { mutableStateOf(false) }
    val lock = remember { mutableStateOf(false) }
    val selection = selectionState.value
    // Keyed on selection, so it runs on first composition and again whenever the selection stops
    // being equal to the last one.
    LaunchedEffect(selection) { controller.reportSelection(selection) }
    // runCatching turns any exception from metrics into a failed result. clubNow() is read on each
    // recomposition, so the window can move.
    val result = runCatching { ClubReports.metrics(club, selection, clubNow()) }
    val metrics = result.getOrNull()
    Column(Modifier.fillMaxSize()) {
        Column(Modifier.padding(pageInset), verticalArrangement = Arrangement.spacedBy(MiviVexTokens.Space.Medium)) {
            Segment(listOf(ct("Reports", "Rapports"), ct("Settings", "Réglages")), tab) { tab = it }
            OutlineButton(ct("Lock Club", "Verrouiller le Club"), LockClubAction(lock), Modifier.fillMaxWidth(), !busy, Icons.Outlined.Lock)
        }
        // Settings replaces the whole report list, while the segment and lock button above stay
        // visible.
        if (tab == 1) ClubSettingsContent(club, controller, busy, onCreateBackup, onRestore, onRecoveryExport)
        else LazyColumn(contentPadding = PaddingValues(start = pageInset, end = pageInset, bottom = pageInset), verticalArrangement = Arrangement.spacedBy(MiviVexTokens.Space.Medium)) {
            // The third argument is true only for the MONTH, YEAR and YTD periods.
            item { AdminReportsItem(prefs, fr, selection.period in listOf(ReportPeriod.MONTH, ReportPeriod.YEAR, ReportPeriod.YTD), yearState, selectionState, periodPicker, club, monthPicker) }
            if (club.legacyRecovery) item(content = legacyRecoveryWarningItem)
            // A failed computation shows only the notice built from the result. An empty period
            // still shows every metric item after the no-games notice.
            if (metrics == null) item { AdminReportsNotice(result) } else {
                if (metrics.games.isEmpty()) item(content = noGamesInPeriodItem)
                item { AdminReportsComparisonItem(metrics, prefs, fr)(this) }
                item { AdminReportsRevenueItem(club.tables, metrics, prefs)(this) }
                item { AdminReportsGamesItem(club.tables, metrics)(this) }
                item { AdminReportsTablesItem(club.tables, metrics, prefs, fr)(this) }
                item(content = revenueRulesItem)
            }
            // Added outside the metrics branch, so it also receives a null metrics.
            adminReportsExportItem(metrics, exporting)
        }
    }
    // The choice index is the enum ordinal, and picking copies the selection with the new period,
    // which in turn triggers the LaunchedEffect.
    if (periodPicker.value) ChoiceSheet(ct("Period", "Période"), ReportPeriod.values().map { if (fr) it.french else it.english }, selection.period.ordinal, { periodPicker.value = false }) {
        selectionState.value = selection.copy(period = ReportPeriod.values()[it])
    }
    // Only the twelve month names are offered. The picked index 0..11 is stored as month 1..12.
    if (monthPicker.value) ChoiceSheet(ct("Month", "Mois"), DateFormatSymbols(clubLocale(fr)).months.take(12), selection.month - 1, { monthPicker.value = false }) {
        selectionState.value = selection.copy(month = it + 1)
    }
    // The export sheet needs non-null metrics. The CSV button clears the flag before exporting
    // metrics.games as club-report.csv.
    if (exporting.value && metrics != null) AppSheet(ct("Export report", "Exporter le rapport"), onDismiss = { exporting.value = false }, footer = {
        PrimaryButton(ct("Export CSV", "Exporter en CSV"), { exporting.value = false; exportGames(metrics.games, "club-report.csv") }, Modifier.weight(1f), !busy, Icons.Outlined.Description)
    }) {
        ExportSheetContent("${shortDay(metrics.window.from, prefs.zone, fr)} → ${shortDay(metrics.window.to, prefs.zone, fr)}", metrics.games.size)
    }
    // Dismissing the sheet and pressing Cancel both run UnlockClubAction(lock). Only the confirm
    // button calls LockClubConfirmAction with the controller.
    if (lock.value) AppSheet(ct("Lock Club?", "Verrouiller le Club ?"), onDismiss = UnlockClubAction(lock), footer = {
        OutlineButton(ct("Cancel", "Annuler"), UnlockClubAction(lock), Modifier.weight(1f))
        PrimaryButton(ct("Lock Club", "Verrouiller le Club"), LockClubConfirmAction(controller, lock), Modifier.weight(1f), icon = Icons.Outlined.Lock)
    }, content = lockClubSheetContent)
}
