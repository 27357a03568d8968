/*
 * Builds a handler that sets gamesPage to the captured currentPage minus one.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.runtime.MutableIntState

private fun PreviousGamesPageAction(
    currentPage: Int,
    gamesPage: MutableIntState,
): () -> Unit = { gamesPage.intValue = currentPage - 1 }
