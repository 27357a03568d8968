/*
 * Runs the given completion callback straight away, inlined into the caller.
 */
package com.mivivex.tabletqueue.club

inline fun notifyArchiveDone(onDone: () -> Unit) {
    onDone()
}
