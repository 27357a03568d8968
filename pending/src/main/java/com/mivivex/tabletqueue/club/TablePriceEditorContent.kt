/*
 * Renders the editable body of a scheduled promo panel, writing each user edit straight into
 * MutableState holders that the caller owns instead of returning values. The promo price field is
 * always shown. The date range, daily hours, validation notices and enable switch appear only
 * while the caller passes a non-null parsed price. Date and time fields never change dates or
 * hours themselves. They only write 0 (start) or 1 (end) into datePicker or timePicker for other
 * code to act on. Errors come in from outside through price and scheduleError.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CalendarToday
import androidx.compose.material.icons.outlined.Schedule
import androidx.compose.material3.Divider
import androidx.compose.material3.Switch
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Body of the scheduled promo panel: price, date range, daily hours and the enable switch. */
@Composable
internal fun ColumnScope.TablePriceEditorContent(
    promo: MutableState<String>,
    enabled: MutableState<Boolean>,
    price: Long?,
    scheduleError: String?,
    prefs: ClubPreferences,
    from: MutableState<String>,
    datePicker: MutableState<Int?>,
    to: MutableState<String>,
    allDay: MutableState<Boolean>,
    start: MutableIntState,
    timePicker: MutableState<Int?>,
    end: MutableIntState,
    busy: Boolean,
) {
    PanelTitle(ct("Scheduled promo", "Promotion programmée"))
    FormField(
        label = ctCurrency("Promo price · MAD", "Tarif promotionnel · MAD"),
        value = promo.value,
        onValueChange = { value ->
            if (value.isNumericDraft()) {
                // Text rejected by isNumericDraft is dropped, so the field keeps its previous
                // value. Clearing the field, or typing a draft that majorUnitsToMinor turns into
                // null, switches enabled off, so the promo cannot stay on without an amount. A
                // valid entry never switches it back on.
                promo.value = value
                if (value.isBlank() || value.majorUnitsToMinor() == null) enabled.value = false
            }
        },
        supportingText = ctCurrency(
            "Enter a promo price to configure its schedule",
            "Saisissez un tarif promotionnel pour définir son programme",
        ),
        error = if (promo.value.isNotBlank() && price == null) {
            // This uses the caller's parsed price, not the raw text. An empty field shows only the
            // supporting text, while non-blank text that the caller cannot parse shows this error.
            ctCurrency("Enter a valid amount with up to two decimals.", "Saisissez un montant valide avec deux décimales maximum.")
        } else null,
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
    )
    // While price is null, the whole schedule section and the enable switch are left out of the
    // composition rather than shown disabled.
    if (price != null) {
        PanelTitle(ct("1. Date range", "1. Période"))
        Row(
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // The click lambda is remembered, so the same instance is passed on every
            // recomposition. The start and end fields differ only in writing 0 or 1 to datePicker.
            SelectField(
                label = ct("Start date", "Date de début"),
                value = shortDay(from.value, prefs.zone, LocalClubFrench.current),
                onClick = remember { { datePicker.value = 0 } },
                modifier = Modifier.weight(1f),
                icon = Icons.Outlined.CalendarToday,
            )
            SelectField(
                label = ct("End date", "Date de fin"),
                value = shortDay(to.value, prefs.zone, LocalClubFrench.current),
                onClick = remember { { datePicker.value = 1 } },
                modifier = Modifier.weight(1f),
                icon = Icons.Outlined.CalendarToday,
            )
        }
        PanelTitle(ct("2. Daily hours", "2. Horaires quotidiens"))
        val allDayLabel = ct("All day", "Toute la journée")
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The weight lets the label fill the row and pushes the switch to the end.
            UiText(allDayLabel, Modifier.weight(1f))
            Switch(
                checked = allDay.value,
                onCheckedChange = { checked ->
                    allDay.value = checked
                },
                modifier = Modifier.semantics {
                    // The visible label is reused as the switch's accessibility description, so
                    // both always read the same.
                    contentDescription = allDayLabel
                },
            )
        }
        // Hiding the hour fields leaves start and end untouched. Turning all-day off again brings
        // back the earlier hours.
        if (!allDay.value) Row(
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Writes 0 (start) or 1 (end) to timePicker, the same convention the date fields use.
            SelectField(
                label = ct("Starts at", "Commence à"),
                value = clubTime(start.intValue),
                onClick = remember { { timePicker.value = 0 } },
                modifier = Modifier.weight(1f),
                icon = Icons.Outlined.Schedule,
            )
            SelectField(
                label = ct("Ends at", "Se termine à"),
                value = clubTime(end.intValue),
                onClick = remember { { timePicker.value = 1 } },
                modifier = Modifier.weight(1f),
                icon = Icons.Outlined.Schedule,
            )
        }
        // A start greater than end is treated as a shift across midnight, not as an error. Equal
        // values, or all-day mode, show no notice.
        if (!allDay.value && start.intValue > end.intValue) {
            Notice(
                message = ct(
                    "Overnight offer: the end time is on the next morning. The offer date is the day it starts.",
                    "Offre de nuit : la fin est le lendemain matin. La date de l’offre correspond à son jour de début.",
                ),
            )
        }
        // scheduleError is shown as an error notice and also disables the enable switch below.
        scheduleError?.let {
            Notice(it, tone = NoticeTone.ERROR)
        }
        Divider(color = line)
        val enableLabel = ct("Enable this promo", "Activer cette promotion")
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(Modifier.weight(1f)) {
                UiText(ct("3. Enable this promo", "3. Activer cette promotion"), fontWeight = FontWeight.SemiBold)
                UiText(
                    ct("Activates automatically during these hours", "Activation automatique pendant ces horaires"),
                    color = muted,
                    fontSize = 12.sp,
                )
            }
            // Blocking the switch during an error or while busy does not reset it. A switch that
            // was already on stays on and only becomes untappable.
            Switch(
                checked = enabled.value,
                onCheckedChange = {
                    enabled.value = it
                },
                enabled = scheduleError == null && !busy,
                modifier = Modifier.semantics {
                    contentDescription = enableLabel
                },
            )
        }
    }
}
