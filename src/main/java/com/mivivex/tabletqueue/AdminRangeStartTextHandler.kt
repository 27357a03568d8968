/*
 * Returns a setter that stores the range start text with surrounding whitespace trimmed.
 */
package com.mivivex.tabletqueue

import androidx.compose.runtime.MutableState

internal fun adminRangeStartTextHandler(adminRangeStartText: MutableState<String>): (String) -> Unit {
    return {
        adminRangeStartText.value = it.trim()
    }
}
