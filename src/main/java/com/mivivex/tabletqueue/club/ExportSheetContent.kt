/*
 * Composable body for an export details panel: a localised title, then three rows showing the
 * given scope text, the completed-game count and a fixed file format.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CalendarToday
import androidx.compose.material.icons.outlined.Description
import androidx.compose.material.icons.outlined.EmojiEvents
import androidx.compose.runtime.Composable

@Composable
internal fun ColumnScope.ExportSheetContent(scope: String, count: Int) {
    PanelTitle(ct("Export details", "Détails de l’export"))
    SettingsRow(
        Icons.Outlined.CalendarToday,
        ct("Selected results", "Résultats sélectionnés"),
        scope
    )
    // The count is shown as plain digits from toString, with no localised number formatting or
    // plural handling.
    SettingsRow(
        Icons.Outlined.EmojiEvents,
        ct("Completed games", "Parties terminées"),
        count.toString()
    )
    // The format value is a literal and is not passed through ct, so it reads the same in both
    // languages.
    SettingsRow(
        Icons.Outlined.Description,
        ct("File format", "Format du fichier"),
        "CSV"
    )
}
