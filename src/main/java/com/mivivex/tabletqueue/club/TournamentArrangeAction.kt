/*
 * Invoking stores a copy of detail, re-parsed from its text, paired with round r into arranging,
 * leaving detail itself untouched.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.runtime.MutableState

import org.json.JSONObject

internal class TournamentArrangeAction(
    private val detail: JSONObject,
    private val r: Int,
    private val arranging: MutableState<Pair<JSONObject, Int>?>
) : () -> Unit {
    override fun invoke() {
        arranging.value = JSONObject(detail.toString()) to r
    }
}
