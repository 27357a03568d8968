/*
 * Wraps an AdminReportsItem3Panel, built from metrics, preferences and the fr flag, in a Panel as
 * a lazy-list item.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

private class AdminReportsItem3(
    private val metrics: ClubMetrics,
    private val prefs: ClubPreferences,
    private val fr: Boolean,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // The Panel lambda's receiver is handed to the inner panel as its scope.
        Panel { AdminReportsItem3Panel(metrics, prefs, fr)(this) }
    }
}
