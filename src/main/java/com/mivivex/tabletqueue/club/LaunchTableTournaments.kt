package com.mivivex.tabletqueue.club

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch

// Starts one child job per table in the given scope and waits for all of them.
private suspend fun ClubController.launchTableTournaments(scope: CoroutineScope): Unit {
    // Reads the table list once at call time; tables added later get no job.
    val jobs = _club.value.tables.map { table ->
        scope.launch {
            syncTournamentTable(this@launchTableTournaments, table)
        }
    }
    jobs.joinAll()
}
