/*
 * Suspend wrappers that map each screen action onto LanApi calls and return either RemoteResult or
 * LanApi's own value. Any exception from LanApi passes through to the caller. Queue edits read,
 * change and write back: each one fetches the session, changes its queueIds and sends the full
 * session back with the same two seated ids.
 */
package com.mivivex.tabletqueue

import org.json.JSONObject

/**
 * Outcome of a remoteApi call. A failed request throws instead, so a returned result is ok.
 */
internal data class RemoteResult(val ok: Boolean = true, val message: String? = null)

/**
 * The screen calls of TabletRootContent, each sent to the LanApi function that does its job on the
 * same server.
 */
internal object remoteApi {
    suspend fun exportBackup(url: String): JSONObject = JSONObject(LanApi.exportBackupJson(url))
    suspend fun addPlayer(url: String, name: String, imageUri: String?) = RemoteResult().also { LanApi.createPlayer(url, name, imageUri, null) }
    suspend fun updatePlayer(serverUrl: String, playerId: Long, name: String, imageUri: String?) = RemoteResult().also { LanApi.updatePlayer(serverUrl, playerId, name, imageUri, null) }
    /**
     * Both starting players are dropped from the fetched queue, so a queue of 3, 5 and 8 started
     * with 3 and 5 leaves only 8.
     */
    suspend fun matchStart(url: String, p1: Long, p2: Long) = RemoteResult().also { LanApi.startSession(url, p1, p2, LanApi.fetchSession(url).queueIds - setOf(p1, p2)) }
    /**
     * The id is appended at the end of the fetched queue.
     */
    suspend fun matchQueueAdd(url: String, id: Long) = RemoteResult().also { val s = LanApi.fetchSession(url); LanApi.updateSession(url, s.player1Id, s.player2Id, s.queueIds + id) }
    /**
     * Removal is by position, and an index outside the list leaves it unchanged.
     */
    suspend fun matchQueueRemove(url: String, index: Int) = RemoteResult().also { val s = LanApi.fetchSession(url); LanApi.updateSession(url, s.player1Id, s.player2Id, s.queueIds.filterIndexed { i, _ -> i != index }) }
    suspend fun matchEnd(serverUrl: String, winnerId: Long, player1ScoreFinal: Int, player2ScoreFinal: Int, elapsedSeconds: Long) = RemoteResult().also { LanApi.advanceToNextQueuedPlayer(serverUrl, winnerId, player1ScoreFinal, player2ScoreFinal, elapsedSeconds) }
    /**
     * A message is set only when the server's reply holds a non-blank "message".
     */
    suspend fun matchUndo(url: String) = RemoteResult(message = LanApi.undoLastScore(url).optString("message").ifBlank { null })
    suspend fun getTournament(url: String, id: Long) = LanApi.fetchTournamentDetail(url, id)
    suspend fun deleteTournament(url: String, id: Long) = LanApi.deleteTournament(url, id)
    suspend fun tournamentMatchStart(url: String, tournamentId: Long, matchId: Long) = RemoteResult().also { LanApi.startTournamentSession(url, tournamentId, matchId) }
    /**
     * A null name is sent as empty, and the null id tells upsertTournament to create the
     * tournament.
     */
    suspend fun createTournament(serverUrl: String, name: String?, playerCount: Int, setsTotal: Int, playerIds: List<Long>) = LanApi.upsertTournament(serverUrl, null, name.orEmpty(), playerCount, setsTotal, playerIds)
    suspend fun updateTournament(serverUrl: String, tournamentId: Long, name: String, playerCount: Int, setsTotal: Int, playerIds: List<Long>) = LanApi.upsertTournament(serverUrl, tournamentId, name, playerCount, setsTotal, playerIds)
    suspend fun adminUpdateBusinessDay(serverUrl: String, startMinutes: Int, endMinutes: Int) = LanApi.updateBusinessDayWindow(serverUrl, startMinutes, endMinutes)
}

internal object TabletBackupJson {
    /**
     * JSONObject.toString gives compact JSON on a single line with no indentation.
     */
    fun stringify(backup: JSONObject): String = backup.toString()
}
