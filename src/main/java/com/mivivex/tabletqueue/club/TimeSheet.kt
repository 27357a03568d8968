/*
 * Shows a sheet for entering a time of day as separate hour and minute text fields and reports it
 * as a total minute count. The incoming minutes value seeds both fields, which are kept as
 * digit-only strings that survive recreation. The confirm button gets a validity flag that is true
 * only when both fields parse into range. Cancelling calls onDismiss and confirming calls
 * onSelect.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import java.util.Locale

@Composable
fun TimeSheet(title: String, minutes: Int, onDismiss: () -> Unit, onSelect: (Int) -> Unit) {
    // Seeded only on first composition, since rememberSaveable has no key; for example, minutes =
    // 545 gives "09" and "05".
    var hour by rememberSaveable { mutableStateOf("%02d".format(Locale.US, minutes / 60)) }
    var minute by rememberSaveable { mutableStateOf("%02d".format(Locale.US, minutes % 60)) }
    val h = hour.toIntOrNull(); val m = minute.toIntOrNull()
    // An empty or unparsable field gives null, which is not in either range, so valid is false.
    val valid = h in 0..23 && m in 0..59
    AppSheet(title, ct("Choose time in the 24-hour format.", "Choisissez l’heure au format 24 heures."), false, onDismiss, {
        // Sends h * 60 + m, so 23:59 is sent as 1439.
        OutlineButton(ct("Cancel", "Annuler"), onDismiss, Modifier.weight(1f)); PrimaryButton(ct("Set time", "Confirmer"), { onSelect((h ?: 0) * 60 + (m ?: 0)) }, Modifier.weight(1f), valid)
    }) {
        Panel { Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
            // Input is cut to at most two digits; an empty field shows no error but still leaves
            // valid false.
            OutlinedTextField(hour, { hour = it.filter(Char::isDigit).take(2) }, Modifier.weight(1f), singleLine = true, label = { Text(ct("Hour", "Heure")) }, isError = hour.isNotEmpty() && hour.toIntOrNull() !in 0..23, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number))
            Text(":", style = MaterialTheme.typography.headlineMedium, color = MaterialTheme.colorScheme.primary)
            OutlinedTextField(minute, { minute = it.filter(Char::isDigit).take(2) }, Modifier.weight(1f), singleLine = true, label = { Text(ct("Minute", "Minute")) }, isError = minute.isNotEmpty() && minute.toIntOrNull() !in 0..59, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number))
        }; Spacer(Modifier.height(8.dp)) }
    }
}
