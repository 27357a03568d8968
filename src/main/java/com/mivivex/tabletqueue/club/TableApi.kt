/*
 * Declares a suspending call that sends a path with an optional JSON body and returns a JSON
 * object.
 */
package com.mivivex.tabletqueue.club

import org.json.JSONObject

interface TableApi { suspend fun request(path: String, body: JSONObject? = null): JSONObject }
