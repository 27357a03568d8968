/*
 * Bundles a table id with three strings: a frame, a path and a payload.
 */
package com.mivivex.tabletqueue.club

data class PendingCommand(val tableId: String, val frame: String, val path: String, val payload: String)
