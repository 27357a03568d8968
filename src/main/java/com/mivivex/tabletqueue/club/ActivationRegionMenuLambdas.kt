/*
 * Defines a lazy-list item lambda that shows a muted message when a country search finds nothing.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

private val activationRegionMenuLambda1: @Composable LazyItemScope.() -> Unit = {
    UiText(
        text = "No countries found. Try another search.",
        color = muted,
    )
}
