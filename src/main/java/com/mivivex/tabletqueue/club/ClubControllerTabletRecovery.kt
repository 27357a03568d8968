package com.mivivex.tabletqueue.club

import org.json.JSONObject

internal object ClubControllerTabletRecovery : (JSONObject, String?, String) -> JSONObject {
    /**
     * Arguments arrive as body, token, path and are passed to apiRequest in path, body, token
     * order.
     */
    override fun invoke(body: JSONObject, token: String?, path: String): JSONObject =
        ClubWebSharing.apiRequest("https://club-service.example", path, body, token)
}
