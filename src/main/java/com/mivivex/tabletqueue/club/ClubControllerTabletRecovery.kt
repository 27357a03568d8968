package com.mivivex.tabletqueue.club

import org.json.JSONObject

internal object ClubControllerTabletRecovery : (JSONObject, String?, String) -> JSONObject {
    /**
     * Arguments arrive as body, token, path and are passed to apiRequest in path, body, token
     * order.
     */
    override fun invoke(body: JSONObject, token: String?, path: String): JSONObject =
        // The system property club.service points the club service at a stand-in on this machine.
        ClubWebSharing.apiRequest(System.getProperty("club.service") ?: "https://club-service.example", path, body, token)
}
