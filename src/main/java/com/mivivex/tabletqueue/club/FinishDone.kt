/*
 * Suspending helper that just calls the given done callback once.
 */
package com.mivivex.tabletqueue.club

internal suspend fun finishDone(done: () -> Unit) {
    done()
}
