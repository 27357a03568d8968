/*
 * Dropdown menu body that offers fixed player counts. Choosing one reports it through
 * onPlayerCount, then closes the menu by clearing the same expanded flag that OpenPlayerCountMenu
 * and ClosePlayerCountMenu toggle.
 */
package com.mivivex.tabletqueue

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class PlayerCountMenuContent(
    private val onPlayerCount: (Int) -> Unit,
    private val playerCountExpanded: MutableState<Boolean>
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(scope: ColumnScope) {
        // The options are the powers of two from 2 to 32, listed in ascending order.
        listOf(2, 4, 8, 16, 32).forEach { count ->
            DropdownMenuItem(
                text = { Text("$count players") },
                onClick = {
                    onPlayerCount(count)
                    playerCountExpanded.value = false
                }
            )
        }
    }
}
