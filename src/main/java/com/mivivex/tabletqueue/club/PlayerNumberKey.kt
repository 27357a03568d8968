/*
 * Keys a ranked entry by its player's number.
 */
package com.mivivex.tabletqueue.club

internal object PlayerNumberKey : Function1<RankedClubPlayer, Any> {
    override fun invoke(ranked: RankedClubPlayer): Any =
        ranked.player.number
}
