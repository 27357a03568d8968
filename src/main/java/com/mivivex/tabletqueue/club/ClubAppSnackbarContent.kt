/*
 * Wraps a SnackbarHost bound to the given host state as a composable, so it can fill a scaffold's
 * snackbar slot.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable

internal class ClubAppSnackbarContent(
    private val snackbar: SnackbarHostState
) : @Composable () -> Unit {
    @Composable override fun invoke(): Unit = run {
                SnackbarHost(snackbar)
            }
}
