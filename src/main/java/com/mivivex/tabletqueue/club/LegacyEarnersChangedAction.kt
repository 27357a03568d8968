/*
 * Callback that replaces the stored set of Long values with the set it receives, so readers of
 * that state recompose.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.runtime.MutableState

internal class LegacyEarnersChangedAction(
    private val legacyEarners: MutableState<Set<Long>>
) : (Set<Long>) -> Unit {
    override fun invoke(earners: Set<Long>) {
        legacyEarners.value = earners
    }
}
