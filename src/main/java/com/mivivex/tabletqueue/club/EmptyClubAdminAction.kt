/*
 * Shared no-argument action that does nothing, usable wherever a callback is required.
 */
package com.mivivex.tabletqueue.club

internal object EmptyClubAdminAction : () -> Unit {
    override fun invoke() = Unit
}
