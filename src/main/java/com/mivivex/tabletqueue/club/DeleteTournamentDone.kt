/*
 * Completion hook for deleting a tournament that simply invokes the given onDone.
 */
package com.mivivex.tabletqueue.club

internal suspend fun deleteTournamentDone(onDone: () -> Unit) = onDone()
