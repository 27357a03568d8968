/*
 * Invoked as a callback, it dismisses the record headers of every break record in the current
 * snapshot, passing their keys as a set.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.runtime.State

internal class ClubAppDismissRecords(
    private val controller: ClubController,
    private val club: State<ClubSnapshot>,
) : () -> Unit {
    override fun invoke() {
        val keys = club.value.breakRecords.map { it.key }
        controller.dismissRecordHeaders(keys.toSet())
    }
}
