package com.mivivex.tabletqueue.club

import androidx.compose.runtime.MutableState

internal class EasyTableScreen11_3_1_1(
    private val picker: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        // Clears picker to null and leaves p1 and p2 unchanged.
        picker.value = null
    }
}
