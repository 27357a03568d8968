/*
 * Opens the player editor with no player loaded, because the edited player is cleared first.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.runtime.MutableState

private class OpenNewPlayerEditor(
    private val editor: MutableState<ClubPlayer?>,
    private val showPlayerEditor: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        editor.value = null
        showPlayerEditor.value = true
    }
}
