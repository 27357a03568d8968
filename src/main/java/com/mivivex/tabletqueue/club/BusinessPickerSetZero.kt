/*
 * Action that sets the shared picker state to 0, the value the start-of-day field uses.
 */
package com.mivivex.tabletqueue.club

internal class BusinessPickerSetZero(private val picker: androidx.compose.runtime.MutableState<Int?>) : () -> Unit {
    override fun invoke() {
        picker.value = 0
    }

}
