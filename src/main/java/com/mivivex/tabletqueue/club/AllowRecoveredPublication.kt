/*
 * Sets the recovery_publication_allowed flag in the meta table to 1, creating or overwriting the
 * row.
 */
package com.mivivex.tabletqueue.club

import android.database.sqlite.SQLiteDatabase
import kotlin.jvm.functions.Function1

private object AllowRecoveredPublication : Function1<SQLiteDatabase, Unit> {
    override fun invoke(db: SQLiteDatabase) {
        db.execSQL(
            "INSERT OR REPLACE INTO meta(key,value) VALUES('recovery_publication_allowed','1')"
        )
    }
}
