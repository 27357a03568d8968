/*
 * Normalizes a tapped table-size filter with normalizeTableSizeFilter and stores the result as the
 * selected recent table size.
 */
package com.mivivex.tabletqueue

import androidx.compose.runtime.MutableState

private class TableSizeFilterLambda (
    private val selectedRecentTableSizeState: MutableState<String?>
) : (String) -> Unit {
    override operator fun invoke(tableSize: String) {
        setSelectedRecentTableSize(selectedRecentTableSizeState, normalizeTableSizeFilter(tableSize))
    }

}
