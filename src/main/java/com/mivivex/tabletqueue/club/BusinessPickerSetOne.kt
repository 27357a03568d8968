/*
 * Action that sets the shared picker state to 1, the value the end-of-day field uses.
 */
package com.mivivex.tabletqueue.club

internal class BusinessPickerSetOne(private val picker: androidx.compose.runtime.MutableState<Int?>) : () -> Unit {
    override fun invoke() {
        picker.value = 1
    }

}
