/*
 * A click action that asks the controller to delete tournament id on table, passing a completion
 * action built from onDismiss and deletingState.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.runtime.MutableState

internal class DeleteTableTournamentAction(private val controller: ClubController, private val table: ClubTable, private val id: Long, private val onDismiss: () -> Unit, private val deletingState: MutableState<Boolean>) : () -> Unit { override fun invoke() = controller.deleteTournament(table, id, ConfirmDeleteDoneAction(onDismiss, deletingState)) }
