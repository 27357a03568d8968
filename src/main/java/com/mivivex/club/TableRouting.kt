/*
 * Checks that a scoreboard connection matches the device and venue and table it was bound to;
 * blank bindings never match, and verify throws where authorize returns false.
 */
package com.mivivex.club

object TableRouting {
  const val PROTOCOL = 2

  fun verify(expectedDevice: String, actualDevice: String) {
    require(expectedDevice.isNotBlank() && expectedDevice == actualDevice) {
      "This address belongs to a different TV. Reconnect this table to its original scoreboard."
    }
  }

  fun authorize(boundVenue: String, boundTable: String, venue: String?, table: String?) =
    boundVenue.isNotBlank() && boundTable.isNotBlank() && boundVenue == venue && boundTable == table
}
