/*
 * Returns a setter that stores the range end text with surrounding whitespace trimmed.
 */
package com.mivivex.tabletqueue

import androidx.compose.runtime.MutableState

internal fun adminRangeEndTextHandler(adminRangeEndText: MutableState<String>): (String) -> Unit {
    return {
        adminRangeEndText.value = it.trim()
    }
}
