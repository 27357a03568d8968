/*
 * Wraps a tournament's raw JSON, which is reparsed on every call. getName throws JSONException
 * when the tournament object or its name is missing.
 */
package com.mivivex.tabletqueue.club

import org.json.JSONException
import org.json.JSONObject

data class ClubTournament(val id: Long, val json: String) {
    @Throws(JSONException::class)
    fun detail(): JSONObject = JSONObject(json)
    fun getName(): String = detail().getJSONObject("tournament").getString("name")
}
