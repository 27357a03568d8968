/*
 * Callable that passes a charge and password to the controller's history-charge adjustment for the
 * viewed game, with a callback that clears the adjusting flag and the viewed game.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.runtime.MutableState

internal class AdjustChargeAction(
    private val controller: ClubController,
    private val viewed: ClubGame,
    private val adjusting: MutableState<Boolean>,
    private val viewing: MutableState<ClubGame?>
) : (Long, String) -> Unit {
    override fun invoke(charge: Long, password: String) =
        controller.adjustHistoryCharge(
            viewed,
            charge,
            password,
            CloseAdjustAction(adjusting, viewing)
        )
}
