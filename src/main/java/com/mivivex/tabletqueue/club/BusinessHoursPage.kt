/*
 * A form page for editing the club's business-day start and end as minute values, seeded from the
 * club preferences. The footer's save button is enabled only when not busy and at least one value
 * differs from the stored preferences. The same state objects feed the panel section, the save
 * action and a time sheet, so a pick in any of them shows up everywhere.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Check
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier

@Composable
fun BusinessHoursPage(
    club: ClubSnapshot,
    busy: Boolean,
    onDismiss: () -> Unit,
    onSave: (Int, Int) -> Unit
) {
    val preferences = club.preferences
    // rememberSaveable reads preferences only on first composition and keeps edits across
    // recreation, so later preference changes do not reset an edit in progress.
    val startState = rememberSaveable { mutableIntStateOf(preferences.start) }
    var start by startState
    val endState = rememberSaveable { mutableIntStateOf(preferences.end) }
    var end by endState
    // Which time is being picked: 0 for the start, 1 for the end, null when no sheet is open.
    val pickerState = remember { mutableStateOf<Int?>(null) }
    // Plain remember, so an open sheet is closed again after recreation while the picked times
    // survive.
    var picker by pickerState
    FormPage(
        title = ct("Business hours", "Horaires"),
        subtitle = ct("Club settings · Business day", "Réglages du club · Jour comptable"),
        busy = busy,
        onDismiss = onDismiss,
        footer = {
            PrimaryButton(
                text = ct("Save business hours", "Enregistrer les horaires"),
                onClick = BusinessHoursSaveAction(onSave, startState, endState),
                modifier = Modifier.fillMaxWidth(),
                enabled = !busy && (start != preferences.start || end != preferences.end),
                icon = Icons.Outlined.Check
            )
        }
    ) {
        // The State objects, not their values, are passed so the section can write them; the
        // returned lambda is then run with Panel's receiver.
        Panel { BusinessHoursSection(preferences, startState, pickerState, endState)(this) }
        // For example, start 360 and end 120 gives start > end, a day that runs past midnight.
        val notice = when {
            start > end -> ct("After-midnight games before ${clubTime(end)} belong to the previous business date.", "Les parties après minuit et avant ${clubTime(end)} appartiennent à la veille comptable.")
            start == end -> ct("A full 24-hour business day, starting at ${clubTime(start)}.", "Un jour comptable de 24 heures, à partir de ${clubTime(start)}.")
            else -> ct("Games before ${clubTime(start)} belong to the previous business date.", "Les parties avant ${clubTime(start)} appartiennent à la veille comptable.")
        }
        Notice(notice)
        Notice(ct("Changes regroup displayed history and report dates, but never alter actual game timestamps. Games outside opening hours stay visible.", "Les changements regroupent l’historique et les rapports sans modifier les heures réelles. Les parties hors horaires restent visibles."))
    }
    // The sheet shows only while picker is non-null; a selection writes the targeted time and
    // clears picker to close it.
    picker?.let { target ->
        TimeSheet(
            title = ct(if (target == 0) "Business day starts" else "Business day ends", if (target == 0) "Début du jour comptable" else "Fin du jour comptable"),
            minutes = if (target == 0) start else end,
            onDismiss = { picker = null },
            onSelect = { minute -> if (target == 0) start = minute else end = minute; picker = null }
        )
    }
}
