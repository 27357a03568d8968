/*
 * Returns a setter that stores the table size filter only after passing it through
 * normalizeTableSizeFilter.
 */
package com.mivivex.tabletqueue

import androidx.compose.runtime.MutableState

internal fun adminTableSizeFilterHandler(adminTableSizeFilter: MutableState<String>): (String) -> Unit {
    return {
        adminTableSizeFilter.value = normalizeTableSizeFilter(it)
    }
}
