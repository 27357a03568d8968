package com.mivivex.tabletqueue.club

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription

/** Accessibility description of one report column: label + formatted value + unit. */
private class ColumnContentDescription(
    private val column: ReportColumn,
    private val unit: String,
) : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(semantics: SemanticsPropertyReceiver) {
        // For example, label Wins, formatted 12 and unit games is read aloud as "Wins: 12 games".
        semantics.contentDescription = "${column.label}: ${column.formatted} $unit"
    }
}
