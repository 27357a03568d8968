/*
 * Builds a callback that stores the chosen player id in player2.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.runtime.MutableLongState

internal fun Player2SelectionHandler(player2: MutableLongState): (Long) -> Unit =
    { playerId -> player2.longValue = playerId }
