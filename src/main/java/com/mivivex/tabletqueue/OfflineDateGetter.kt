/*
 * Function object returning a match's date field, usable as a selector.
 */
package com.mivivex.tabletqueue

internal object OfflineDateGetter : (RemoteMatchHistory) -> String {
    override fun invoke(match: RemoteMatchHistory): String = match.date
}
