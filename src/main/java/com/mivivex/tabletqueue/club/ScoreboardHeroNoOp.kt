/*
 * A callback that takes a Long and does nothing, for when no action is needed.
 */
package com.mivivex.tabletqueue.club

internal object ScoreboardHeroNoOp : (Long) -> Unit {
    override fun invoke(p1: Long) {}
}
