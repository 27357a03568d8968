/*
 * Draws one table's promo pricing card: a header with the table name and a colored status chip,
 * two price tiles, the promo schedule or a prompt to set one, a switch for the scheduled promo,
 * and a button that starts editing. All data comes in through the constructor, and the panel keeps
 * no state of its own. Changes leave only through onSave, or through the shared editing state,
 * which receives this table's id. Calling the instance draws the content, so it must be invoked
 * during composition.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Edit
import androidx.compose.material.icons.outlined.Sell
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class GameFeesPromoPanel(
    private val schedule: PromoSchedule?,
    private val preferences: ClubPreferences,
    private val table: ClubTable,
    private val now: Long,
    private val quote: TablePrice,
    private val busy: Boolean,
    private val editing: MutableState<String?>,
    private val onSave: (String, Long, Long?, Boolean, PromoSchedule?) -> Unit,
) {
    @Composable
    operator fun invoke(panel: ColumnScope) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                table.name,
                fontSize = 19.sp,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.weight(1f),
            )
            // The chip color checks quote.promo before the table's flag. A table with the promo
            // enabled whose current quote is not a promo price shows amber, and it turns green
            // only while the quote reports a promo.
            Status(
                promoStatus(table, now, preferences),
                if (quote.promo) green else if (table.promoEnabled) amber else muted,
                Icons.Outlined.Sell,
            )
        }
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
            // A table without its own regular price shows preferences.fee12. The switch callback
            // uses the same fallback, so the saved value matches this tile.
            MetricTile(ctCurrency("Regular · MAD", "Normal · MAD"), ClubPreferences.feeText(table.regularPrice ?: preferences.fee12), Modifier.weight(1f))
            // A missing promo price shows a dash rather than a formatted number.
            MetricTile(ctCurrency("Promo · MAD", "Promo · MAD"), table.promoPrice?.let { ClubPreferences.feeText(it) } ?: "—", Modifier.weight(1f))
        }
        if (schedule != null) {
            // Both ends of the schedule are formatted in the club's zone, not the device's.
            UiText("${shortDay(schedule.from, preferences.zone, LocalClubFrench.current)} → ${shortDay(schedule.to, preferences.zone, LocalClubFrench.current)}", fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
            UiText(
                if (schedule.allDay) ct("Every day · All day", "Tous les jours · Toute la journée")
                else ct("Every day · ${clubTime(schedule.start)}–${clubTime(schedule.end)}", "Tous les jours · ${clubTime(schedule.start)}–${clubTime(schedule.end)}"),
                color = muted,
                fontSize = 13.sp,
            )
        } else {
            UiText(ct("Set dates and hours to enable the promo.", "Définissez les dates et horaires pour activer la promotion."), color = muted, fontSize = 13.sp)
        }
        // Adding the table name to the switch's accessibility label lets a screen reader tell
        // apart the switches of several panels shown together.
        val promoSwitchLabel = "${ct("Enable scheduled promo", "Activer la promotion programmée")} · ${table.name}"
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                UiText(ct("Enable scheduled promo", "Activer la promotion programmée"), fontWeight = FontWeight.SemiBold)
                UiText(ct("Regular price applies outside the schedule", "Tarif normal en dehors du programme"), color = muted, fontSize = 12.sp)
            }
            Switch(
                checked = table.promoEnabled,
                onCheckedChange = { enabled ->
                    onSave(table.id, table.regularPrice ?: preferences.fee12, table.promoPrice, enabled, schedule)
                },
                modifier = Modifier.semantics {
                    contentDescription = promoSwitchLabel
                },
                // The promo can only be switched on once a price and a schedule exist.
                enabled = !busy && table.promoPrice != null && schedule != null,
            )
        }
        // Editing is started by setting the shared editing state to this table's id. The button is
        // disabled while busy.
        OutlineButton(
            ct("Edit prices & schedule", "Modifier les tarifs et horaires"),
            onClick = { editing.value = table.id },
            modifier = Modifier.fillMaxWidth(),
            enabled = !busy,
            icon = Icons.Outlined.Edit,
        )
    }
}
