/*
 * A no-argument callback bound to m: invoking it makes that same m object, not a copy, the
 * selected value.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.runtime.MutableState

import org.json.JSONObject

internal class TournamentMatchSelectAction(
    private val m: JSONObject,
    private val selected: MutableState<JSONObject?>
) : () -> Unit {
    override fun invoke() {
        selected.value = m
    }
}
