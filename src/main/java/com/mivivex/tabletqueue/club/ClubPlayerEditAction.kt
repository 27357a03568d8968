/*
 * Sets editor to the chosen player before raising showPlayerEditor, so the editor already has that
 * player when it opens.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.runtime.MutableState

internal class ClubPlayerEditAction(
    private val player: ClubPlayer,
    private val editor: MutableState<ClubPlayer?>,
    private val showPlayerEditor: MutableState<Boolean>
) : Function0<Unit> {
    override fun invoke() {
        editor.value = player
        showPlayerEditor.value = true
    }
}
