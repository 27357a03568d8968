/*
 * Returns a setter that keeps only digits, at most four, so "20a245" becomes "2024".
 */
package com.mivivex.tabletqueue

import androidx.compose.runtime.MutableState

internal fun adminYearTextHandler(adminYearText: MutableState<String>): (String) -> Unit {
    return {
        val cleaned = it.filter { ch -> ch.isDigit() }
        adminYearText.value = cleaned.take(4)
    }
}
