/*
 * Builds the table pricing screen: one panel per club table showing its current quote and promo
 * settings, plus a price editor for a single table at a time. The id of the table being edited is
 * held in saveable state and passed to every panel. The editor is shown while that id matches a
 * table, and it clears the id on dismiss. promoStatus turns a table's promo flag, schedule and
 * current quote into a short bilingual label.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

@Composable
fun GameFeesPage(
    club: ClubSnapshot,
    busy: Boolean,
    onDismiss: () -> Unit,
    onSave: (String, Long, Long?, Boolean, PromoSchedule?) -> Unit,
) {
    // Holds an id rather than a table, so the editor always shows the latest snapshot of that
    // table. It stays null while no editor is open.
    val editingTableId = rememberSaveable { mutableStateOf<String?>(null) }
    // Read once per composition, so every quote on the screen uses the same instant.
    val now = clubNow()
    val prefs = club.preferences

    FormPage(
        title = ct("Table pricing", "Tarifs des tables"),
        subtitle = ct("Club settings · Regular & scheduled promo", "Réglages du club · Normal et promotion programmée"),
        busy = busy,
        onDismiss = onDismiss,
        footer = {
            OutlineButton(
                ct("Done", "Terminé"), onDismiss, Modifier.fillMaxWidth(),
            )
        },
    ) {
        Notice(
            ct("Choose a table, set its prices and schedule the promo dates and daily hours. The game’s start time decides its price.", "Choisissez une table, ses tarifs, puis les dates et horaires de sa promotion. L’heure de début de la partie détermine son tarif."),
        )
        // With no tables, the loop below draws nothing and only this hint appears.
        if (club.tables.isEmpty()) {
            Notice(ct("Add a table before setting its prices.", "Ajoutez une table pour définir ses tarifs."))
        }
        club.tables.forEach { table ->
            val current = table.quote(now, prefs)
            Panel { GameFeesPromoPanel(table.promoSchedule, prefs, table, now, current, busy, editingTableId, onSave)(this) }
        }
    }

    // If the edited table disappears from the club, this yields null and the editor closes without
    // clearing the id.
    val editingTable = club.tables.firstOrNull { it.id == editingTableId.value }
    if (editingTable != null) {
        // The wrapped onSave adds the table id to the editor's values before passing them up.
        TablePriceEditor(
            table = editingTable,
            prefs,
            busy = busy,
            onDismiss = { editingTableId.value = null },
            onSave = { price, promoPrice, promoEnabled, schedule ->
                onSave(editingTable.id, price!!, promoPrice, promoEnabled, schedule)
            },
        )
    }
}

/**
 * Branch order matters: a disabled promo reads "off" even with a schedule, and a promo active now
 * is reported before any check for an ended schedule.
 */
@Composable
fun promoStatus(table: ClubTable, now: Long, prefs: ClubPreferences): String =
    when {
        !table.promoEnabled -> ct("Promo off", "Promo désactivée")
        table.promoSchedule == null -> ct("Schedule needed", "Programme requis")
        table.quote(now, prefs).promo -> ct("Promo active now", "Promo active maintenant")
        table.promoSchedule.ended(now, prefs.zone) -> ct("Promo ended", "Promo terminée")
        else -> ct("Promo scheduled", "Promo programmée")
    }
