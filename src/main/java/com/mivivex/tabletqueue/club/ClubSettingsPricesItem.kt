/*
 * Wraps the prices-and-rewards panel in a Panel container as one lazy list item, handing the
 * container's receiver to the panel as its ColumnScope.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

class ClubSettingsPricesItem(private val prefs: ClubPreferences, private val controller: ClubController, private val page: MutableState<String>) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        Panel { ClubSettingsPricesPanel(prefs, controller, page)(this) }
    }
}
