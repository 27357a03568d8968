package com.mivivex.tabletqueue

/**
 * Maps a match to its raw date string, which may still be blank or "-".
 */
internal object OpenRecentGamesDateOf : (RemoteMatchHistory) -> String {
    override fun invoke(it: RemoteMatchHistory): String = (it).date
}
