/*
 * Returns a setter that stores the specific date text with its surrounding whitespace trimmed.
 */
package com.mivivex.tabletqueue

import androidx.compose.runtime.MutableState

internal fun adminSpecificDateTextHandler(adminSpecificDateText: MutableState<String>): (String) -> Unit {
    return {
        adminSpecificDateText.value = it.trim()
    }
}
