/*
 * Renders the business-day panel: two select fields show the start and end values from startState
 * and endState through clubTime, and a read-only row shows prefs.zone. Tapping a field only writes
 * its index into picker, 0 for start and 1 for end. Other code reading picker decides what
 * follows.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Schedule
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

internal class BusinessHoursSection(private val prefs: ClubPreferences, private val startState: androidx.compose.runtime.MutableIntState, private val picker: androidx.compose.runtime.MutableState<Int?>, private val endState: androidx.compose.runtime.MutableIntState) {
    @Composable
    operator fun invoke(panel: ColumnScope) {
        PanelTitle(ct("Business day", "Jour comptable"))
        SelectField(
            ct("Business day starts", "Début du jour comptable"),
            clubTime(startState.intValue),
            remember { BusinessPickerSetZero(picker) },
            icon = Icons.Outlined.Schedule,
        )
        SelectField(
            ct("Business day ends", "Fin du jour comptable"),
            clubTime(endState.intValue),
            remember { BusinessPickerSetOne(picker) },
            icon = Icons.Outlined.Schedule,
        )
        // The zone text is joined with a "Display only" label; nothing in this section changes it.
        SettingsRow(
            Icons.Outlined.Schedule,
            ct("Saved timezone", "Fuseau enregistré"),
            "${prefs.zone} · ${ct("Display only", "Lecture seule")}",
        )
    }

}
