/*
 * Edits one club table's regular price and an optional promo price, with its date range and daily
 * time window, then hands the result to onSave. The text, date, time and flag fields are held as
 * state, and price, promoPrice and schedule are worked out from them again on every recomposition.
 * Those derived values decide whether the form is valid and dirty, and the save button is enabled
 * only when both are true. Date and time sheets open when an index is set, 0 for start and 1 for
 * end. After a save is submitted, an effect closes the editor once the caller is no longer busy
 * and nothing differs from the table.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Check
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier

import com.mivivex.club.BusinessDays

/**
 * onSave receives the regular price in cents, the promo price in cents or null, the enabled flag
 * and the schedule, which is null when there is no promo price or the schedule fails validation.
 */
@Composable
fun TablePriceEditor(
    table: ClubTable,
    prefs: ClubPreferences,
    busy: Boolean,
    onDismiss: () -> Unit,
    onSave: (Long?, Long?, Boolean, PromoSchedule?) -> Unit,
) {
    // Today's calendar date in the club's zone is the default promo start, and BusinessDays.add
    // with 30 from it gives the default end.
    val today = BusinessDays.calendarDate(clubNow(), prefs.zone)
    // Every field below is keyed on table.id, so switching tables resets the form, and
    // rememberSaveable keeps the values across recreation. The regular price falls back to
    // prefs.fee12 when the table has none.
    var regular by rememberSaveable(table.id) {
        mutableStateOf(ClubPreferences.feeText(table.regularPrice ?: prefs.fee12))
    }
    var promo by rememberSaveable(table.id) {
        mutableStateOf(table.promoPrice?.let(ClubPreferences::feeText).orEmpty())
    }
    var enabled by rememberSaveable(table.id) {
        // Starts enabled only when the table has both the flag and a stored schedule.
        mutableStateOf(table.promoEnabled && table.promoSchedule != null)
    }
    var from by rememberSaveable(table.id) {
        mutableStateOf(table.promoSchedule?.from ?: today)
    }
    var to by rememberSaveable(table.id) {
        mutableStateOf(table.promoSchedule?.to ?: BusinessDays.add(today, 30, prefs.zone))
    }
    // Times are minutes since midnight, so the defaults 660 and 960 are 11:00 and 16:00.
    var start by rememberSaveable(table.id) { mutableIntStateOf(table.promoSchedule?.start ?: 660) }
    var end by rememberSaveable(table.id) { mutableIntStateOf(table.promoSchedule?.end ?: 960) }
    var allDay by rememberSaveable(table.id) { mutableStateOf(table.promoSchedule?.allDay ?: false) }
    // Null means the sheet is closed. These use plain remember, so an open sheet is not restored
    // after recreation.
    var datePicker by remember { mutableStateOf<Int?>(null) }
    var timePicker by remember { mutableStateOf<Int?>(null) }
    var submitted by rememberSaveable { mutableStateOf(false) }
    val price = ClubPreferences.cents(regular)
    // Blank text means no promo. Text that cents cannot parse also gives null, which is why valid
    // checks promo.isBlank() on its own.
    val promoPrice = promo.takeIf { it.isNotBlank() }?.let(ClubPreferences::cents)
    val promoSchedule = PromoSchedule(from, to, start, end, allDay)
    // validate is run only when there is a promo price, and the message of any exception it throws
    // becomes the error shown under the promo field.
    val promoScheduleError = if (promoPrice == null) {
        null
    } else {
        runCatching { promoSchedule.validate(prefs.zone) }.exceptionOrNull()?.message
    }
    val schedule = if (promoPrice == null || promoScheduleError != null) null else promoSchedule
    // For example, a blank promo with enabled off is valid. A blank promo with enabled on is not,
    // because schedule is then null.
    val valid = price != null &&
        (promo.isBlank() || promoPrice != null) &&
        promoScheduleError == null &&
        (!enabled || schedule != null)
    // Clearing the promo makes schedule null, so this counts as a change when the table had a
    // stored schedule.
    val dirty = price != table.regularPrice ||
        promoPrice != table.promoPrice ||
        enabled != table.promoEnabled ||
        schedule != table.promoSchedule
    // Close the editor once a submitted save has finished and nothing is left unsaved.
    LaunchedEffect(table, busy) {
        // Keyed on table and busy, so it runs again when the saved table arrives or busy changes.
        // If the values still differ after the save, the editor stays open.
        if (submitted && !busy && !dirty) onDismiss()
    }
    FormPage(
        title = ct("Prices & promo schedule", "Tarifs et programme promo"),
        subtitle = table.name,
        busy = busy,
        onDismiss = onDismiss,
        footer = {
            PrimaryButton(
                ct("Save prices & schedule", "Enregistrer les tarifs et horaires"),
                onClick = {
                    submitted = true
                    onSave(
                        price,
                        promoPrice,
                        enabled,
                        schedule,
                    )
                },
                modifier = Modifier.fillMaxWidth(),
                enabled = !busy && valid && dirty,
                icon = Icons.Outlined.Check,
            )
        },
        sheet = {
            datePicker?.let { target ->
                val onDismissDate = remember { { datePicker = null } }
                // Moving one end of the range past the other drags the other along, so from never
                // ends up after to. The date strings are compared directly.
                val onPickDate = { selected: String ->
                    if (target == 0) {
                        from = selected
                        if (to < selected) {
                            to = selected
                        }
                    } else {
                        to = selected
                        if (from > selected) {
                            from = selected
                        }
                    }
                    datePicker = null
                }
                CalendarSheet(
                    if (target == 0) {
                        ct("Promo start date", "Début de la promotion")
                    } else {
                        ct("Promo end date", "Fin de la promotion")
                    },
                    if (target == 0) from else to,
                    onDismissDate,
                    onPickDate,
                )
            }
            timePicker?.let { target ->
                val onDismissTime = remember { { timePicker = null } }
                // Keeps at least an hour between start and end where it can. Picking a start of
                // 1400 with an end of 960 moves the end to min(1460, 1439) = 1439. Picking an end
                // of 30 with a start of 660 moves the start to max(-30, 0) = 0.
                val onPickTime = { selected: Int ->
                    if (target == 0) {
                        start = selected
                        if (end <= selected) {
                            end = (selected + 60).coerceAtMost(1439)
                        }
                    } else {
                        end = selected
                        if (start >= selected) {
                            start = (selected - 60).coerceAtLeast(0)
                        }
                    }
                    timePicker = null
                }
                TimeSheet(
                    if (target == 0) {
                        ct("Daily start time", "Heure de début quotidienne")
                    } else {
                        ct("Daily end time", "Heure de fin quotidienne")
                    },
                    if (target == 0) start else end,
                    onDismissTime,
                    onPickTime,
                )
            }
        },
    ) {
        Panel {
            Stepper(
                value = regular,
                onValueChange = { regular = ClubPreferences.feeText(it) },
                label = ct("Regular table price", "Tarif régulier de la table"),
            )
            // Shown whenever the regular text does not parse to cents.
            if (price == null) {
                Text(
                    ct("Regular price is required.", "Le tarif régulier est requis."),
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
        Panel {
            Stepper(
                value = promo,
                onValueChange = { promo = ClubPreferences.feeText(it) },
                label = ct("Promo price (optional)", "Tarif promotionnel (optionnel)"),
            )
            // A parse error takes precedence, since promoScheduleError is only computed when
            // promoPrice is non-null.
            if (promo.isNotBlank() && promoPrice == null) {
                Text(
                    ct("Enter a valid promo price.", "Entrez un tarif promo valide."),
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodySmall,
                )
            } else if (promoScheduleError != null) {
                Text(
                    promoScheduleError,
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            // Without a valid promo price the toggle is disabled, but its last value is kept and
            // still sent to onSave.
            ToggleRow(
                checked = enabled,
                onCheckedChange = { enabled = it },
                enabled = promoPrice != null,
                label = if (promoPrice == null) {
                    ct(
                        "Promo can be enabled after entering a valid price.",
                        "Le tarif promo pourra être activé après avoir saisi un prix valide.",
                    )
                } else {
                    ct("Enable promo schedule", "Activer le programme promo")
                },
            )
            Text(ct("Schedule", "Programme"), style = MaterialTheme.typography.titleSmall)
            // Sets the date target to 0, which opens the start-date sheet.
            CalendarDateField(
                label = ct("Promo start date", "Début de la promotion"),
                value = LocalOccurrenceFormat.current.date(from),
                modifier = Modifier.fillMaxWidth(),
                enabled = promoPrice != null,
            ) { datePicker = 0 }
            // Sets the date target to 1, which opens the end-date sheet.
            CalendarDateField(
                label = ct("Promo end date", "Fin de la promotion"),
                value = LocalOccurrenceFormat.current.date(to),
                modifier = Modifier.fillMaxWidth(),
                enabled = promoPrice != null,
            ) { datePicker = 1 }
            ToggleRow(
                checked = allDay,
                onCheckedChange = { allDay = it },
                label = ct("Promo active all day", "Promo actif toute la journée"),
                enabled = promoPrice != null,
            )
            // Disabled when allDay is set, but start and end still go into the saved schedule.
            TimeField(
                label = ct("Daily start time", "Heure de début quotidienne"),
                value = LocalOccurrenceFormat.current.minutes(start),
                modifier = Modifier.fillMaxWidth(),
                enabled = promoPrice != null && !allDay,
            ) { timePicker = 0 }
            TimeField(
                label = ct("Daily end time", "Heure de fin quotidienne"),
                value = LocalOccurrenceFormat.current.minutes(end),
                modifier = Modifier.fillMaxWidth(),
                enabled = promoPrice != null && !allDay,
            ) { timePicker = 1 }
        }
        // Shown whenever the schedule is valid, even if the promo is not enabled. Because a
        // non-null schedule requires promoPrice, the ?: 0 fallbacks here only satisfy the
        // compiler.
        schedule?.let {
            Panel {
                val format = LocalOccurrenceFormat.current
                val hours = if (allDay) ct("all day", "toute la journée") else
                    "${format.minutes(start)}-${format.minutes(end)}"
                Text(
                    ct(
                        "From ${format.date(from)} to ${format.date(to)}: ${clubMoney(promoPrice ?: 0)} $hours. Otherwise ${clubMoney(price ?: 0)}, including ties and manually started games. ${prefs.zone}",
                        "Du ${format.date(from)} au ${format.date(to)} : ${clubMoney(promoPrice ?: 0, true)} $hours. Sinon ${clubMoney(price ?: 0, true)}, y compris les égalités et les parties démarrées manuellement. ${prefs.zone}",
                    ),
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
        }
        // Shown on every open of the editor, regardless of the entered values.
        Notice(
            ct(
                "The start date and end date are included. A game started before the daily cutoff keeps its promo price, even if it finishes later. Saved games are never repriced.",
                "Les dates de début et de fin sont incluses. Une partie commencée avant la fin des horaires conserve son tarif promotionnel même si elle se termine plus tard. Les parties enregistrées ne sont jamais recalculées.",
            ),
        )
    }
}
