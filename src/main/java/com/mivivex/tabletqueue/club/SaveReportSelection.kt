/*
 * Checks a report selection and stores it as one JSON object under the report_selection key in
 * meta.
 */
package com.mivivex.tabletqueue.club

import android.database.sqlite.SQLiteDatabase
import org.json.JSONObject

internal class SaveReportSelection(
    private val value: ReportSelection,
    private val store: ClubStore,
) : (SQLiteDatabase) -> Unit {
    override fun invoke(db: SQLiteDatabase) {
        // The computed window is not used; the call matters only for any exception it raises,
        // which stops the save before anything is written.
        ClubReports.window(
            value,
            store.preferences().today(),
            store.preferences().zone,
        )
        require(value.size in listOf("all", "10ft", "12ft"))
        db.execSQL(
            "INSERT OR REPLACE INTO meta(key,value) VALUES('report_selection',?)",
            arrayOf<Any?>(
                JSONObject()
                    .put("period", value.period.key)
                    .put("date", value.date)
                    .put("from", value.from)
                    .put("to", value.to)
                    .put("month", value.month)
                    .put("year", value.year)
                    .put("table", value.table ?: "")
                    .put("size", value.size)
                    .toString(),
            ),
        )
    }
}
