/*
 * Builds a callback that stores the chosen player id in player1.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.runtime.MutableLongState

internal fun Player1SelectionHandler(player1: MutableLongState): (Long) -> Unit =
    { playerId -> player1.longValue = playerId }
