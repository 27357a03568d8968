/*
 * A callable object: invoking it with a name returns Unit and does nothing else.
 */
package com.mivivex.tabletqueue.club

internal object RestoreNameListener {
    operator fun invoke(name: String) = Unit
}
