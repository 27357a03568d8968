/*
 * Returns a setter that stores the month clamped to 1..12, so 15 becomes 12.
 */
package com.mivivex.tabletqueue

import androidx.compose.runtime.MutableState

internal fun adminMonthHandler(adminMonth: MutableState<Int>): (Int) -> Unit {
    return {
        adminMonth.value = it.coerceIn(1, 12)
    }
}
