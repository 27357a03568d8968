package com.mivivex.tabletqueue.club

import androidx.compose.runtime.MutableState

/**
 * Same reset as ClearSelectedAction. PlayOnTableAction passes it to startClubTournament as
 * onDone.
 */
internal class ClearSelectedFromPage(
    private val selected: MutableState<Long?>,
) : () -> Unit {
    override fun invoke() {
        selected.value = null
    }
}
