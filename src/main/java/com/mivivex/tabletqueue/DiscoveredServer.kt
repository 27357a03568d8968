/*
 * Plain value holding a discovered server's address, port, device id and pair code.
 */
package com.mivivex.tabletqueue

data class DiscoveredServer(
    val ip: String,
    val port: Int,
    val deviceId: String = "",
    val pairCode: String = ""
)
