/*
 * Stores a chosen ranking sort option in shared state as its name string.
 */
package com.mivivex.tabletqueue

import androidx.compose.runtime.MutableState

class RankingSortChangeHandler(
    private val rankingSort: MutableState<String>
) : (PlayerRankingSortOption) -> Unit {
    override fun invoke(option: PlayerRankingSortOption) {
        rankingSort.value = option.name
    }
}
