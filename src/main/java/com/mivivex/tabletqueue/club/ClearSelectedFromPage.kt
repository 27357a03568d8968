package com.mivivex.tabletqueue.club

import androidx.compose.runtime.MutableState

/**
 * Same reset as ClearSelectedAction. PlayOnTableAction passes it to startClubTournament as
 * onStarted.
 */
internal class ClearSelectedFromPage(
    @Suppress("PropertyName")
    private val selectedDelegate: MutableState<Long?>,
) : () -> Unit {
    override fun invoke() {
        selectedDelegate.value = null
    }
}
