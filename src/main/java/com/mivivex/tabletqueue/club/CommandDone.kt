/*
 * Settles a pending table command once it finishes. It applies the player-replacement result and
 * rolls back wallet charges and assigned rewards on cancellation or a rejected start or finish. It
 * then deletes the pending row.
 */
package com.mivivex.tabletqueue.club

import android.database.sqlite.SQLiteDatabase
import org.json.JSONObject

internal class CommandDone(
    private val rejected: Boolean,
    private val command: PendingCommand,
    private val store: ClubStore,
    private val table: ClubTable,
    private val cancelled: Boolean
) : Function1<SQLiteDatabase, Unit> {
    override fun invoke(db: SQLiteDatabase) {
        // Only an accepted player replacement releases outgoing rewards, for the members listed in
        // its payload's resulting_members.
        if (!rejected && command.path == "/venue/players/replace") {
            val players = JSONObject(command.payload).getJSONArray("resulting_members").longs()
            store.releaseOutgoingRewards(db, table.device, command.frame, players)
        }
        // Because && binds tighter than ||, cancellation alone triggers the rollback, while
        // rejection does so only for start and finish.
        if (cancelled || rejected && command.path in listOf(
                "/venue/start",
                "/venue/finish"
            )) {
            store.refundWallet(db, table.device, command.frame)
            // Zero-cost rewards assigned to this frame go back to reserved and are detached from
            // it.
            db.execSQL(
                "UPDATE rewards SET status='reserved',frame='',device='' " +
                    "WHERE device=? AND " +
                    "frame=? AND status='assigned' AND points_cost=0",
                arrayOf(table.device, command.frame)
            )
        }
        // The pending row is removed in every case, keyed by table id, frame and path.
        db.execSQL(
            "DELETE FROM pending WHERE table_id=? AND frame=? AND path=?",
            arrayOf(table.id, command.frame, command.path)
        )
    }
}
