/*
 * Callback that starts the given tournament match on a table through the controller, carrying over
 * the table's current frame, then clears the selection.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.runtime.MutableState
import org.json.JSONObject

/**
 * match must hold a long "id" or getLong throws; selection is cleared only after startTournament
 * returns.
 */
internal class PlayMatchAction(private val controller: ClubController, private val table: ClubTable, private val id: Long, private val match: JSONObject, private val tableState: TableState, private val selectedState: MutableState<JSONObject?>) : () -> Unit { override fun invoke() { controller.dismissMessage(); controller.startTournament(table, id, match.getLong("id"), tableState.frame); selectedState.value = null } }
