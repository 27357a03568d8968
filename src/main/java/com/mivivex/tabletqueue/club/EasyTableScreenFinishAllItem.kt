/*
 * List item with a full-width button to finish all games, labelled in English or French through
 * ct. Tapping it runs OpenFinishAllAction, which dismisses the controller's message and then
 * stores this table state in finishAll.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.StopCircle
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier

internal class EasyTableScreenFinishAllItem(
    private val canAct: Boolean,
    private val state: TableState,
    private val controller: ClubController,
    private val finishAll: MutableState<TableState?>,
) {
    @Composable
    operator fun invoke(thisItem: LazyItemScope) {
        // Enabled only when canAct holds and the state is either ready or still 0 to 0. For
        // example, a table that is not ready with a score of 2 to 1 keeps the button disabled.
        OutlineButton(
            text = ct("Finish all games", "Terminer toutes les parties"),
            onClick = OpenFinishAllAction(controller, state, finishAll),
            modifier = Modifier.fillMaxWidth(),
            enabled = canAct && (state.ready || (state.score1 == 0 && state.score2 == 0)),
            icon = Icons.Outlined.StopCircle,
        )
    }
}
