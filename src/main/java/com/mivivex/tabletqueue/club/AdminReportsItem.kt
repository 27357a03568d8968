/*
 * Renders the report filter panel as one lazy-list item, reading the current selection and year
 * text from hoisted states and writing every edit back into them. Each control replaces
 * selectionState with a copy that changes one field, so the other filters stay as they were. The
 * date, from/to and month controls appear only for the matching period, while the year field
 * depends only on needsYear. The period and month selectors only set their picker flags to true;
 * nothing here resets them. The raw year text lives in yearState apart from selection.year, so
 * partial or invalid input stays visible in the field.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

import java.text.DateFormatSymbols

@Composable
internal fun LazyItemScope.AdminReportsItem(
    prefs: ClubPreferences,
    fr: Boolean,
    needsYear: Boolean,
    yearState: MutableState<String>,
    selectionState: MutableState<ReportSelection>,
    periodPickerState: MutableState<Boolean>,
    club: ClubSnapshot,
    monthPickerState: MutableState<Boolean>,
) {
    // Reading through these delegates makes the panel recompose whenever either state is replaced.
    val selection by selectionState
    val year by yearState
    Panel {
        PanelTitle(ct("Report filters", "Filtres du rapport"))
        Row(
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            SelectField(
                label = ct("Period", "Période"),
                value = if (fr) selection.period.french else selection.period.english,
                onClick = remember { { periodPickerState.value = true } },
                modifier = Modifier.weight(1f)
            )
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                TableFilter(
                    club = club,
                    selected = selection.table,
                    onSelect = remember {
                        { table: String? ->
                            selectionState.value = selectionState.value.copy(table = table)
                        }
                    },
                    label = ct("Table", "Table")
                )
            }
        }
        if (selection.period == ReportPeriod.DATE) {
            ReportDateField(
                label = ct("Report date", "Date du rapport"),
                date = selection.date,
                zone = prefs.zone,
                onChange = remember {
                    { date: String ->
                        selectionState.value = selectionState.value.copy(date = date)
                    }
                }
            )
        }
        if (selection.period == ReportPeriod.RANGE) {
            ReportDateField(
                label = ct("From date", "Date de début"),
                date = selection.from,
                zone = prefs.zone,
                onChange = remember {
                    { date: String ->
                        selectionState.value = selectionState.value.copy(from = date)
                    }
                }
            )
            ReportDateField(
                label = ct("To date", "Date de fin"),
                date = selection.to,
                zone = prefs.zone,
                onChange = remember {
                    { date: String ->
                        selectionState.value = selectionState.value.copy(to = date)
                    }
                }
            )
        }
        if (selection.period == ReportPeriod.MONTH) {
            SelectField(
                label = ct("Month", "Mois"),
                value = DateFormatSymbols(clubLocale(fr)).months[selection.month - 1],
                onClick = remember { { monthPickerState.value = true } }
            )
        }
        if (needsYear) {
            // The range check below only drives the message: a parsed year such as 1850 is still
            // written into selection.year.
            FormField(
                label = ct("Report year", "Année du rapport"),
                value = year,
                onValueChange = remember(yearState) {
                    { next: String ->
                        val digits = next.filter(Char::isDigit).take(4)
                        // The cleaned text is stored even when it is empty, so the field can be
                        // cleared.
                        yearState.value = digits
                        // An empty string yields null, so clearing the field leaves selection.year
                        // at its previous value while the warning shows.
                        digits.toIntOrNull()?.let { parsed ->
                            selectionState.value = selectionState.value.copy(year = parsed)
                        }
                    }
                },
                // A missing or unparsable year counts as out of range.
                supportingText = if ((year.toIntOrNull() ?: 0) in 1900..2100) null else ct(
                    "Enter a year from 1900 to 2100.",
                    "Entrez une année de 1900 à 2100."
                ),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number)
            )
        }
    }
}
