/*
 * Runs onDone immediately, inlined at the call site, with no other work.
 */
package com.mivivex.tabletqueue.club

inline fun notifyArrangeTournamentRoundDone(onDone: () -> Unit) {
    onDone()
}
