/*
 * Holds the companion's chargeRequest as a plain function value returning a JSONObject.
 */
package com.mivivex.tabletqueue.club

import org.json.JSONObject

internal val websiteChargeTransport: (String, String, JSONObject) -> JSONObject = ClubWebSharing.Companion::chargeRequest
