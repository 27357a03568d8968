/*
 * Orders round JSON objects by ascending integer bracket_position; a missing key throws
 * JSONException.
 */
package com.mivivex.tabletqueue.club

import org.json.JSONObject

private val comparator =
    Comparator<JSONObject> { first, second ->
        compareValues(
            first.getInt("bracket_position"),
            second.getInt("bracket_position")
        )
    }
