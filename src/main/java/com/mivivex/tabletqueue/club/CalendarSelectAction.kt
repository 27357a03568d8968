/*
 * Action that passes the string currently held in chosen to onSelect, read at call time.
 */
package com.mivivex.tabletqueue.club

internal class CalendarSelectAction(private val onSelect: (String) -> Unit, private val chosen: androidx.compose.runtime.MutableState<String>) : () -> Unit {
    override fun invoke() {
        onSelect(chosen.value)
    }

}
