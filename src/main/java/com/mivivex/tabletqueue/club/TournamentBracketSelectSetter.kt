/*
 * A callback that stores whatever JSON object it receives as the selected value, replacing any
 * earlier selection.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.runtime.MutableState

import org.json.JSONObject

internal class TournamentBracketSelectSetter(
    private val selected: MutableState<JSONObject?>
) : (JSONObject) -> Unit {
    override fun invoke(it: JSONObject) {
        selected.value = it
    }
}
