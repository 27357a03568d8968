/*
 * Renders a soft button labelled "Add a table" with a plus icon that calls onAdd when tapped.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Add
import androidx.compose.runtime.Composable

@Composable
internal fun AddTableButton(onAdd: () -> Unit) {
    SoftButton(text = "Add a table", onClick = onAdd, icon = Icons.Outlined.Add)
}
