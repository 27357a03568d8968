/*
 * Raises the calendar flag to true; repeated calls leave it unchanged.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.runtime.MutableState

internal class OpenCalendarAction(
    private val calendar: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        calendar.value = true
    }
}
