/*
 * Lists a game's two player ids, p1 then p2; if both ids are equal, the id appears twice.
 */
package com.mivivex.tabletqueue.club

import kotlin.sequences.Sequence
import kotlin.sequences.sequenceOf

internal object TableMemberIds : Function1<ClubGame, Sequence<Long>> {
    override fun invoke(game: ClubGame): Sequence<Long> =
        sequenceOf(game.p1, game.p2)
}
