/*
 * Wraps the business-hours panel in a Panel container as one lazy list item, passing the
 * container's lambda receiver on as the panel's ColumnScope.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

class ClubSettingsHoursItem(private val prefs: ClubPreferences, private val controller: ClubController, private val page: MutableState<String>) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        Panel { ClubSettingsHoursPanel(prefs, controller, page)(this) }
    }
}
