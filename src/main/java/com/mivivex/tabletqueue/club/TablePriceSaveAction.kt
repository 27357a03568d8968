/*
 * Marks the form as submitted and passes the prices, the schedule and the enabled flag to onSave.
 * The prices and schedule are fixed when the action is built, while the flag is read at call time.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.runtime.MutableState

internal class TablePriceSaveAction(
    private val onSave: (Long, Long?, Boolean, PromoSchedule) -> Unit,
    private val basePrice: Long?,
    private val promoPrice: Long?,
    private val schedule: PromoSchedule,
    private val submittedState: MutableState<Boolean>,
    private val enabledState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        submittedState.value = true
        onSave(
            basePrice!!,
            promoPrice,
            enabledState.value,
            schedule,
        )
    }
}
