/*
 * Calls onDone immediately and does nothing else, inlined at each call site.
 */
package com.mivivex.tabletqueue.club

inline fun notifyAllowRecoveredPublicationDone(onDone: () -> Unit) {
    onDone()
}
