/*
 * Click handler that sets the shared picker slot to null, closing the picker.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.runtime.MutableState

internal class ClosePlayerPickerAction(
    private val picker: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        picker.value = null
    }
}
