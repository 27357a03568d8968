/*
 * Shows a date picker sheet that returns the picked day as a "yyyy-MM-dd" string through onSelect,
 * but only when the confirm button is pressed. The incoming selected string sets the starting
 * year, month and chosen day. The header arrows, the month and year editor and the month choice
 * sheet change only which month is shown, while tapping a cell changes chosen, so chosen can fall
 * in a month that is not on screen. A UTC Calendar set to the first of the shown month gives the
 * leading blank count and the day count for a six-row grid whose weeks start on Monday.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Check
import androidx.compose.material.icons.outlined.ChevronLeft
import androidx.compose.material.icons.outlined.ChevronRight
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.text.DateFormatSymbols
import java.util.Calendar
import java.util.TimeZone

// Sheet for picking a club business date: a month and year header and a day grid.
@Composable
fun CalendarSheet(title: String, selected: String, onDismiss: () -> Unit, onSelect: (String) -> Unit) {
    // selected must hold a four-digit year followed by the month at characters 5 and 6, as in
    // "2024-03-15", which gives year 2024 and month 3; any other shape throws here.
    var year by rememberSaveable { mutableIntStateOf(selected.take(4).toInt()) }
    var month by rememberSaveable { mutableIntStateOf(selected.substring(5, 7).toInt()) }
    var chosen by rememberSaveable { mutableStateOf(selected) }
    // These two flags use remember rather than rememberSaveable, so the editor and the month
    // choice sheet close after the activity is recreated, while year, month and chosen survive.
    var editMonth by remember { mutableStateOf(false) }; var monthPicker by remember { mutableStateOf(false) }
    // The field text is kept apart from year so that it can be empty; empty text does not parse
    // and leaves year unchanged.
    var yearText by rememberSaveable { mutableStateOf(year.toString()) }
    val french = LocalClubFrench.current; val months = DateFormatSymbols(clubLocale(french)).months.take(12)
    // clear() drops the current time and date fields so that only the year, the zero-based month
    // and day 1 are set.
    val calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC")).apply { clear(); set(year, month - 1, 1) }
    // Column of the month's first day in a Monday-first week
    val offset = (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7; val days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH)
    AppSheet(title, ct("Club business dates", "Dates comptables du club"), false, onDismiss, {
        OutlineButton(ct("Cancel", "Annuler"), onDismiss, Modifier.weight(1f)); PrimaryButton(ct("Use selected date", "Utiliser cette date"), { onSelect(chosen) }, Modifier.weight(1f), icon = Icons.Outlined.Check)
    }) {
        // Stepping back from January moves to December of the previous year; the button is
        // disabled in January of year 1, so year never goes below 1.
        Row(verticalAlignment = Alignment.CenterVertically) { IconButton(onClick = { if (month == 1) { month = 12; year-- } else month-- }, enabled = year > 1 || month > 1) { Icon(Icons.Outlined.ChevronLeft, null) }
            // Opening or closing the editor also copies year into the field, so changes made with
            // the arrows show up there.
            TextButton(onClick = { editMonth = !editMonth; yearText = year.toString() }, Modifier.weight(1f)) { UiText("${months[month - 1]} $year", fontWeight = FontWeight.SemiBold, color = muted, textAlign = TextAlign.Center) }
            // This mirrors the back button and stops at December 9999, keeping years within four
            // digits.
            IconButton(onClick = { if (month == 12) { month = 1; year++ } else month++ }, enabled = year < 9999 || month < 12) { Icon(Icons.Outlined.ChevronRight, null) } }
        // Only digits are kept, four at most, and the parsed year is clamped to 1..9999, so typing
        // "0" sets year 1 while the field still shows "0".
        if (editMonth) { SelectField(ct("Month", "Mois"), months[month - 1], { monthPicker = true }); FormField(ct("Calendar year", "Année du calendrier"), yearText, { value -> yearText = value.filter(Char::isDigit).take(4); yearText.toIntOrNull()?.let { year = it.coerceIn(1, 9999) } }, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number)) }
        BoxWithConstraints(Modifier.fillMaxWidth()) {
            val shown = maxWidth - 18.dp
            // The cell side is capped at 52dp: with a width of 400dp, shown is 382dp and (382 -
            // 18) / 7 = 52dp.
            val size = minOf((shown - 18.dp) / 7, 52.dp)
            // The extra 36dp covers the six 6dp gaps between the seven columns.
            Column(Modifier.width(size * 7 + 36.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                val labels = if (french) listOf("L", "M", "M", "J", "V", "S", "D") else listOf("M", "T", "W", "T", "F", "S", "S")
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) { labels.forEach { Box(Modifier.size(size), contentAlignment = Alignment.Center) { UiText(it, color = muted, fontSize = 11.sp, fontWeight = FontWeight.SemiBold) } } }
                // Six rows of seven cells hold the worst case of 6 leading blanks plus 31 days. If
                // offset is 2, cell (0,0) gives day -1 and is left blank, while cell (0,2) gives
                // day 1. Each value is formatted like selected, so an equal string marks the
                // chosen cell.
                for (row in 0..5) Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) { for (column in 0..6) { val day = row * 7 + column - offset + 1; if (day !in 1..days) Box(Modifier.size(size)) else { val value = "%04d-%02d-%02d".format(year, month, day); val selectedDay = value == chosen; Box(Modifier.size(size).clip(RoundedCornerShape(8.dp)).background(if (selectedDay) accent else Color.Transparent).clickable { chosen = value }.border(1.dp, if (selectedDay) accent else line, RoundedCornerShape(8.dp)), contentAlignment = Alignment.Center) { UiText("$day", color = if (selectedDay) onAccent else ink2, fontSize = 12.sp, fontWeight = if (selectedDay) FontWeight.SemiBold else FontWeight.Normal) } } } }
            }
        }
        UiText(chosen, color = muted, fontSize = 13.sp)
    }
    // ChoiceSheet reports a zero-based index, so index 0 sets month 1.
    if (monthPicker) ChoiceSheet(ct("Month", "Mois"), months, month - 1, { monthPicker = false }) { index -> month = index + 1 }
}
