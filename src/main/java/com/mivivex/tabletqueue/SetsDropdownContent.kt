/*
 * Supplies a dropdown menu's body as a composable lambda object that lists set counts from 1 to 7;
 * picking one reports it through onSetsTotal and closes the menu through the shared expanded flag.
 */
package com.mivivex.tabletqueue

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp

internal class SetsDropdownContent(
    private val onSetsTotal: (Int) -> Unit,
    private val setsExpanded: MutableState<Boolean>
) : @Composable (ColumnScope) -> Unit {

    @Composable
    override fun invoke(columnScope: ColumnScope) = columnScope.run {
        // The range is inclusive, so seven items appear, labelled 1 through 7.
        for (i in 1..7) {
            // The click reports the count first, then collapses the menu.
            DropdownMenuItem(
                text = {
                    Text(
                        i.toString(),
                        color = Color(0xFFF5F0E0),
                        fontSize = 15.sp
                    )
                },
                onClick = {
                    onSetsTotal(i)
                    setsExpanded.value = false
                }
            )
        }
    }
}
