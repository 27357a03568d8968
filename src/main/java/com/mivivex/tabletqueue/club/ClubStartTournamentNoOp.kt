/*
 * Zero-argument callback object that performs no action when invoked.
 */
package com.mivivex.tabletqueue.club

private object ClubStartTournamentNoOp : () -> Unit {
    override fun invoke() = Unit
}
