/*
 * Passes message unchanged to onError, inlined at each call site.
 */
package com.mivivex.tabletqueue.club

inline fun reportError(onError: (String) -> Unit, message: String) {
    onError(message)
}
