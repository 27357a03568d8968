/*
 * Calls onDone at once; inlining lets the lambda return from the caller.
 */
package com.mivivex.tabletqueue.club

inline fun notifyArrangeClubRoundDone(onDone: () -> Unit) {
    onDone()
}
