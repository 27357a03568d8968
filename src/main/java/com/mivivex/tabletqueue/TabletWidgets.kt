/*
 * Draws a circular avatar, icons, outlined buttons, menu-backed choice fields, period inputs, a
 * match history list and row cards for slots and the queue. Every choice field is built on
 * TabletChoiceField. It owns only its own open-or-closed flag and reports picks through a
 * callback, so the caller keeps the selected value. Colours come from LocalTabletColors and labels
 * from tt, so each piece follows the enclosing palette and language.
 */
package com.mivivex.tabletqueue

import android.graphics.BitmapFactory
import android.net.Uri
import android.util.Base64
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

// Small pieces shared by the root screens.

// A data:image avatar is decoded from its text, any other URI (content://, file://) is read through the
// content resolver; when nothing can be read, the first letter of the description is shown.
@Composable
internal fun TabletAvatar(imageUri: String?, contentDescription: String, size: Dp) {
    val resolver = LocalContext.current.contentResolver
    // The bitmap is remembered per imageUri, so bytes are read and decoded again only when the URI
    // changes; this work runs during composition. For a data URI, only the text after the first
    // comma is Base64-decoded. A read failure, a null stream or undecodable bytes all give null,
    // and the initial is shown instead.
    val bitmap = remember(imageUri) {
        imageUri?.let { uri ->
            if (uri.startsWith("data:image/")) runCatching { Base64.decode(uri.substringAfter(","), Base64.DEFAULT) }.getOrNull()
            else runCatching { resolver.openInputStream(Uri.parse(uri))?.use { it.readBytes() } }.getOrNull()
        }?.let { BitmapFactory.decodeByteArray(it, 0, it.size)?.asImageBitmap() }
    }
    // The circle is filled with burgundy, so the initial sits on that colour. An empty description
    // shows no letter at all.
    Box(Modifier.size(size).clip(CircleShape).background(LocalTabletColors.current.burgundy), contentAlignment = Alignment.Center) {
        if (bitmap != null) Image(bitmap, contentDescription, Modifier.size(size), contentScale = ContentScale.Crop)
        else Text(contentDescription.take(1).uppercase(), color = LocalTabletColors.current.offWhite, fontWeight = FontWeight.Bold)
    }
}

@Composable
internal fun DeleteIcon() = Icon(Icons.Default.Delete, contentDescription = "Delete", tint = LocalTabletColors.current.lightGray)

@Composable
internal fun EditIcon() = Icon(Icons.Default.Edit, contentDescription = "Edit", tint = LocalTabletColors.current.lightGray)

@Composable
internal fun MiviVexOutlinedButton(text: String, onClick: () -> Unit, modifier: Modifier = Modifier, icon: ImageVector? = null, enabled: Boolean = true) {
    OutlinedButton(onClick = onClick, modifier = modifier, enabled = enabled) {
        // When an icon is given, it sits before the text with a 6 dp gap and no content
        // description. Without an icon, only the text is shown.
        if (icon != null) {
            Icon(icon, contentDescription = null)
            Spacer(Modifier.width(6.dp))
        }
        Text(text)
    }
}

// A button showing "label: value" that opens a menu of the options.
@Composable
internal fun <T> TabletChoiceField(label: String, value: String, options: List<T>, optionText: (T) -> String, onSelect: (T) -> Unit, modifier: Modifier = Modifier) {
    // The open flag is local to each field and survives recomposition through remember. Callers
    // never see it.
    var expanded by remember { mutableStateOf(false) }
    Box(modifier) {
        // The label and the current value are shown together, for example Table: all. Tapping
        // anywhere on the full-width button opens the menu.
        OutlinedButton(onClick = { expanded = true }, modifier = Modifier.fillMaxWidth()) { Text("$label: $value") }
        // Dismissing the menu without a choice just closes it and leaves the value untouched. A
        // choice closes the menu and then hands the option to onSelect.
        DropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
            options.forEach { option ->
                DropdownMenuItem(text = { Text(optionText(option)) }, onClick = {
                    expanded = false
                    onSelect(option)
                })
            }
        }
    }
}

/**
 * Shows - when selectedId is null or matches no player, and hands back only the chosen player's
 * id.
 */
@Composable
internal fun PlayerPickField(label: String, players: List<RemotePlayer>, selectedId: Long?, onSelect: (Long) -> Unit, modifier: Modifier = Modifier) =
    TabletChoiceField(label, players.firstOrNull { it.id == selectedId }?.name ?: "-", players, { it.name }, { onSelect(it.id) }, modifier)

@Composable
internal fun DatePickerField(label: String, values: List<String>, selected: String?, onSelect: (String) -> Unit) =
    TabletChoiceField(label, selected ?: "-", values, { it }, onSelect, Modifier.fillMaxWidth())

/**
 * The three options are the values normalizeTableSizeFilter can return, and a null selection is
 * shown as all.
 */
@Composable
internal fun TableSizeFilterField(selected: String?, onSelect: (String) -> Unit, modifier: Modifier = Modifier.fillMaxWidth()) =
    TabletChoiceField(tt("Table", "Table"), selected ?: "all", listOf("all", "10ft", "12ft"), { it }, onSelect, modifier)

@Composable
internal fun AdminPeriodField(period: AdminPeriodPreset, onPeriodChange: (AdminPeriodPreset) -> Unit, modifier: Modifier) =
    TabletChoiceField(tt("Period", "Periode"), period.label, AdminPeriodPreset.entries, { it.label }, onPeriodChange, modifier)

@Composable
internal fun LanguageField(language: TabletLanguage, onLanguageChange: (TabletLanguage) -> Unit, modifier: Modifier) =
    TabletChoiceField(tt("Language", "Langue"), language.raw, TabletLanguage.entries, { it.raw }, onLanguageChange, modifier)

// The inputs the chosen period needs: a date, a date range, or a month and year.
@Composable
internal fun AdminPeriodInputs(
    period: AdminPeriodPreset,
    specificDateText: String,
    onSpecificDateTextChange: (String) -> Unit,
    rangeStartText: String,
    onRangeStartTextChange: (String) -> Unit,
    rangeEndText: String,
    onRangeEndTextChange: (String) -> Unit,
    monthSelection: Int,
    onMonthSelectionChange: (Int) -> Unit,
    yearText: String,
    onYearTextChange: (String) -> Unit,
    wide: Boolean,
) {
    // In wide layouts the single date field gets a fixed 200 dp width, while narrow layouts
    // stretch it across the row. The range and year fields split their row by weight in both
    // cases.
    val fieldModifier = if (wide) Modifier.width(200.dp) else Modifier.fillMaxWidth()
    when (period) {
        AdminPeriodPreset.SPECIFIC_DATE -> OutlinedTextField(specificDateText, onSpecificDateTextChange, fieldModifier, label = { Text("yyyy-MM-dd") }, singleLine = true)
        AdminPeriodPreset.DATE_RANGE -> Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            OutlinedTextField(rangeStartText, onRangeStartTextChange, Modifier.weight(1f), label = { Text(tt("From", "Du")) }, singleLine = true)
            OutlinedTextField(rangeEndText, onRangeEndTextChange, Modifier.weight(1f), label = { Text(tt("To", "Au")) }, singleLine = true)
        }
        // MONTH shows a month menu and a year field. FULL_YEAR shares this branch but shows only
        // the year field. Any other preset draws nothing.
        AdminPeriodPreset.MONTH, AdminPeriodPreset.FULL_YEAR -> Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            // Months are offered as 1 to 12 and shown as plain numbers.
            if (period == AdminPeriodPreset.MONTH) TabletChoiceField(tt("Month", "Mois"), monthSelection.toString(), (1..12).toList(), { it.toString() }, onMonthSelectionChange, Modifier.weight(1f))
            OutlinedTextField(yearText, onYearTextChange, Modifier.weight(1f), label = { Text(tt("Year", "Annee")) }, singleLine = true)
        }
        else -> {}
    }
}

@Composable
internal fun MatchHistoryTable(matches: List<RemoteMatchHistory>, modifier: Modifier, height: Dp) {
    LazyColumn(modifier.height(height), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        // Each row is keyed by its match id, so ids must be unique in the list, since LazyColumn
        // rejects duplicate keys. MatchHistoryItem draws each row from its index.
        items(matches.size, key = MatchHistoryKey({ _, match -> match.id }, matches), contentType = MatchHistoryContentType(matches)) { index ->
            MatchHistoryItem(index, matches)
        }
    }
}

@Composable
internal fun SlotRow(label: String, index: Int, isFirst: Boolean, isLast: Boolean, onMoveUp: () -> Unit, onMoveDown: () -> Unit, onRemove: () -> Unit) {
    Surface(Modifier.fillMaxWidth(), shape = RoundedCornerShape(8.dp), color = LocalTabletColors.current.darkSurface) {
        Row(Modifier.padding(horizontal = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            // The position shown is index + 1, so the first slot reads 1.
            Text("${index + 1}", Modifier.width(24.dp), color = LocalTabletColors.current.gold)
            Text(label, Modifier.weight(1f), color = LocalTabletColors.current.offWhite)
            // Moving up is disabled on the first row and moving down on the last, so those
            // callbacks are not invoked at the ends. Removal is always enabled.
            IconButton(onClick = onMoveUp, enabled = !isFirst) { Text("▲") }
            IconButton(onClick = onMoveDown, enabled = !isLast) { Text("▼") }
            IconButton(onClick = onRemove) { Text("✕") }
        }
    }
}

// One queue row: position, initials, name and the remove button.
@Composable
internal fun queueCardContent(index: Int, onRemoveQueue: (Int) -> Unit, isDraggingThis: Boolean, initials: String, card: Pair<Long, String>) {
    Row(Modifier.padding(horizontal = 12.dp, vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
        Text("${index + 1}", Modifier.width(24.dp), color = LocalTabletColors.current.gold)
        Box(Modifier.size(30.dp).clip(CircleShape).background(LocalTabletColors.current.burgundy), contentAlignment = Alignment.Center) {
            Text(initials, color = LocalTabletColors.current.offWhite)
        }
        Spacer(Modifier.width(10.dp))
        // card.second is shown as the name, in bold while isDraggingThis is true.
        Text(card.second, Modifier.weight(1f), color = LocalTabletColors.current.offWhite, fontWeight = if (isDraggingThis) FontWeight.Bold else FontWeight.Normal)
        // The remove button passes onRemoveQueue and this row's index to RemoveAction, whose
        // result is the click handler.
        IconButton(onClick = RemoveAction(onRemoveQueue, index)) { DeleteIcon() }
    }
}
