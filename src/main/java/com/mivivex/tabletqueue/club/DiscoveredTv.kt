/*
 * Immutable value holding a discovered TV's device, host, port and code; equality compares all
 * four fields.
 */
package com.mivivex.tabletqueue.club

data class DiscoveredTv(val device: String, val host: String, val port: Int, val code: String)
