/*
 * Bundles the text, Compose icon and colour, optional flag and badge, and click callback for one
 * action entry.
 */
package com.mivivex.tabletqueue

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

internal data class HomeActionSpec(
    val title: String,
    val subtitle: String,
    val icon: ImageVector,
    val accent: Color,
    val primary: Boolean = false,
    val badge: String? = null,
    val onClick: () -> Unit
)
