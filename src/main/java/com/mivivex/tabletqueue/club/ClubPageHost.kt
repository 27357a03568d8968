package com.mivivex.tabletqueue.club

import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateListOf

/**
 * Layers is Compose snapshot state, so adding or removing one recomposes its readers.
 */
class ClubPageHost {
    // Pages stacked on top of the main club screen, last one is shown on top.
    val layers = mutableStateListOf<Layer>()

    data class Layer(val key: Any, val content: @Composable () -> Unit)
}
