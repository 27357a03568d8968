/*
 * Renders the start-game button and, after a submission, any form message. The click runs
 * StartGameDialogStart with the controller, table, price, chosen players and redeem choice, and
 * with StartGameDialogNoOp in its third slot.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.PlayArrow
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier

internal class EasyTableScreenStartItem(
    private val canAct: Boolean,
    private val valid: Boolean,
    private val canPay: Boolean,
    private val controller: ClubController,
    private val table: ClubTable,
    private val price: Long,
    private val submitted: MutableState<Boolean>,
    private val p1: MutableLongState,
    private val p2: MutableLongState,
    private val redeem: MutableState<Long?>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        PrimaryButton(
            ct("Start game", "D\u00e9marrer la partie"),
            StartGameDialogStart(
                controller,
                table,
                StartGameDialogNoOp,
                price,
                submitted,
                p1,
                p2,
                redeem
            ),
            Modifier.fillMaxWidth(),
            canAct && valid && canPay,
            Icons.Outlined.PlayArrow
        )
        // Nothing shows before submitted is true or when no form message is provided, and the tone
        // comes from LocalMessageTone.
        if (submitted.value) LocalFormMessage.current?.let {
            Notice(
                it,
                LocalMessageTone.current
            )
        }
    }
}
