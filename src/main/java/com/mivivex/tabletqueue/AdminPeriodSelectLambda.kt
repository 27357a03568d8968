/*
 * Forwards a chosen admin period preset to setAdminPeriod, which applies it to the given shared
 * state.
 */
package com.mivivex.tabletqueue

import androidx.compose.runtime.MutableState

private class AdminPeriodSelectLambda (
    private val adminPeriodState: MutableState<AdminPeriodPreset?>
) : (AdminPeriodPreset) -> Unit {
    override operator fun invoke(period: AdminPeriodPreset) {
        setAdminPeriod(adminPeriodState, period)
    }

}
