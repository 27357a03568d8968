/*
 * Function object that returns a match history entry's date string unchanged.
 */
package com.mivivex.tabletqueue

internal object OpenRecentGamesDateOf : (RemoteMatchHistory) -> String {
    override fun invoke(match: RemoteMatchHistory): String = (match).date
}
