/*
 * Builds a callback that sets tournamentHub to true and never sets it back to false.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.runtime.MutableState

internal fun TournamentHubOpener(tournamentHub: MutableState<Boolean>): () -> Unit = {
    tournamentHub.value = true
}
