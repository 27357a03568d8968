/*
 * Renders the business-day section as a title and one settings row that summarizes the configured
 * hours and time zone; tapping the row switches the page to "hours".
 */
package com.mivivex.tabletqueue.club

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Schedule
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

class ClubSettingsHoursPanel(private val prefs: ClubPreferences, private val controller: ClubController, private val page: MutableState<String>) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        PanelTitle(ct("Business day", "Jour comptable"))
        // The summary is built as clubTime(start) + "–" + clubTime(end) + " · " + zone, so if
        // clubTime gives 10:00 and 02:00, the row reads "10:00–02:00 · " followed by the zone.
        SettingsRow(Icons.Outlined.Schedule, ct("Business hours", "Horaires"), clubTime(prefs.start) + "–" + clubTime(prefs.end) + " · " + prefs.zone, ClubSettingsHoursClick(controller, page))
    }
}
