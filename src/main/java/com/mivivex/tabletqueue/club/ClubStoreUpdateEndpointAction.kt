/*
 * Checks a new TV host, port and pair code, then writes them to the table row only if that row
 * still holds the pairing the caller last read.
 */
package com.mivivex.tabletqueue.club

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase

internal class ClubStoreUpdateEndpointAction(
    private val host: String,
    private val port: Int,
    private val code: String,
    private val expected: ClubTable
) : (SQLiteDatabase) -> Unit {
    override fun invoke(db: SQLiteDatabase) {
        require(host.isNotBlank() && port in 1..65535) { "Invalid TV address." }
        // The code must equal its own normalized form, so a code that normalization would change
        // is rejected instead of stored.
        require(code.isNotBlank() && code == TvDiscovery.normalizeCode(code)) { "Invalid TV pair code." }
        val values = ContentValues().apply {
            put("host", host)
            put("port", port)
            put("code", code)
        }
        // Only the row that still carries the expected pairing is updated.
        val changed = db.update(
            "tables",
            values,
            "id=? AND device=? AND code=?",
            arrayOf(expected.id, expected.device, expected.code)
        )
        // No changed row means the id, device or code no longer match or the row is gone, so the
        // caller must reload the table and retry.
        require(changed == 1) { "The saved pairing changed. Retry with its current connection." }
    }
}
