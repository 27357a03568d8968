/*
 * Composable label for one sets option that renders its number followed by "sets", as in "5 sets".
 */
package com.mivivex.tabletqueue

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

private class SetsOptionLabel(private val option: Int) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Text("$option sets")
    }
}
