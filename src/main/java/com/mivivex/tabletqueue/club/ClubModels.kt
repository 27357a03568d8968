/*
 * Null-tolerant helpers turn JSON arrays into lists; mode text separates regular from tournament
 * games.
 */
package com.mivivex.tabletqueue.club

import org.json.JSONArray
import org.json.JSONObject

fun JSONArray?.longs(): List<Long> = (0 until (this?.length() ?: 0)).map { this!!.getLong(it) }
fun JSONArray?.objects(): List<JSONObject> = (0 until (this?.length() ?: 0)).map { this!!.getJSONObject(it) }
@JvmName("objectsOf") fun objects(array: JSONArray?): List<JSONObject> = array.objects()
/**
 * Any mode containing "tournament", ignoring case, counts as tournament.
 */
val ClubGame.isRegular get() = !mode.contains("tournament", ignoreCase = true)
val ClubGame.isTournament get() = !isRegular
