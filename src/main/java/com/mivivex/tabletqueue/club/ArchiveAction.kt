package com.mivivex.tabletqueue.club

import androidx.compose.runtime.MutableState

/**
 * Toggles the selected player's archived state; once the controller is done,
 * the confirmation is dismissed and the card is closed.
 */
internal class ArchiveAction(
    private val controller: ClubController,
    private val player: ClubPlayer,
    private val onClose: () -> Unit,
    private val archiveConfirm: MutableState<Boolean>,
) : () -> Unit {

    override fun invoke() {
        // Negating the current flag lets the same action both archive and restore; the
        // confirmation is dismissed and the card closed only from the controller's completion
        // callback.
        controller.archive(player.number, !player.archived, ArchiveConfirmConfirm(onClose, archiveConfirm))
    }
}
