/*
 * Callback that hides the package settings by setting their open flag to false.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.runtime.MutableState

private class ClosePackageSettings(
    private val openPackageSettings: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        openPackageSettings.value = false
    }
}
