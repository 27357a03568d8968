/*
 * Restores a club backup from its JSON text into the given SQLite database. It first checks the
 * caller's consent to replace data and the preview revision, and it can take an export of the
 * current data. It then empties each backup table and inserts the backup's rows one column at a
 * time. After the copy it calls several store steps on db and checks the restored metadata,
 * players, tables, links, games, rewards and pending commands; any failed check throws. The
 * earlier export reaches beforeReplace only after every check has passed.
 */
package com.mivivex.tabletqueue.club

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import com.mivivex.club.PlayerNames
import org.json.JSONArray
import org.json.JSONObject

/**
 * The class is a function of the database, so the caller decides which db handle it runs against;
 * raw is the backup JSON text.
 */
internal class RestoreBackupAction(
    private val replaceExisting: Boolean,
    private val store: ClubStore,
    private val expectedRevision: String?,
    private val beforeReplace: ((String) -> Unit)?,
    private val raw: String
) : (SQLiteDatabase) -> Unit {
    override fun invoke(db: SQLiteDatabase) {
        // Consent is not needed when the store has no players and no tables, so a fresh install
        // restores without confirmation.
        require(replaceExisting || (store.snapshot().players.isEmpty() && store.snapshot().tables.isEmpty())) {
            "Confirm replacement before restoring over existing club data."
        }
        // A null expectedRevision skips the check that the data is unchanged since the preview.
        require(expectedRevision == null || expectedRevision == store.backupRevision()) {
            "Club data changed after the preview. Select the backup again before restoring."
        }
        // The export is taken before any row is deleted, so it holds the data as it was before the
        // restore.
        val previous = if (beforeReplace != null) store.exportBackup() else null
        val backup = JSONObject(raw)
        // optString gives an empty string for a missing key, so a backup without a format field is
        // rejected here, before anything is deleted.
        require(backup.optString("format") == "mivivex-club" && backup.optInt("version") == 1) {
            "Choose a full club backup from this app."
        }
        // Replace every table's rows; each backup column must exist in the current schema.
        ClubStore.BACKUP_TABLES.forEach { table ->
            val columns = db.rawQuery("SELECT * FROM $table LIMIT 0", null).use { c -> c.columnNames.toSet() }
            // Column names are read with the zero-row query before the delete, so the current
            // schema is used to check the backup's keys.
            db.delete(table, null, null)
            // If schema_version is missing it counts as 1; below 6, club_tournaments is simply
            // emptied. For every other table a missing array throws from getJSONArray.
            val rows = if (table == "club_tournaments" && backup.optInt("schema_version", 1) < 6) JSONArray()
            else backup.getJSONArray(table)
            rows.objects().forEach { row ->
                val values = ContentValues()
                row.keys().forEach { key ->
                    require(key in columns) { "Invalid backup column." }
                    // photo is always stored as null, whatever the backup holds.
                    if (row.isNull(key) || key == "photo") values.putNull(key)
                    else {
                        val value = row.get(key)
                        // Every number becomes a Long, so 2.5 is stored as 2. Booleans and other
                        // values are stored as text, so true becomes "true".
                        if (value is Number) values.put(key, value.toLong()) else values.put(key, value.toString())
                    }
                }
                db.insertOrThrow(table, null, values)
            }
        }
        // The schema range is checked only after the rows are copied, and any version above 6 is
        // rejected.
        val backupSchema = backup.optInt("schema_version", 1)
        require(backupSchema in 1..6) { "This backup needs a newer tablet app." }
        if (backupSchema < 4)
            // For backups from schema 1 to 3, promotions are turned off on tables that have no
            // schedule.
            db.execSQL("UPDATE tables SET promo_enabled=0 WHERE promo_schedule IS NULL")
        // meta now reads the restored meta rows, so these checks apply to the backup's values.
        require(store.meta("venue_id").length >= 16 && store.meta("secret").length >= 32 &&
            store.meta("created_at").toLongOrNull() != null) { "Incomplete club backup." }
        require(store.meta("target").toInt() in 1..10_000) { "Backup has an invalid points target." }
        store.ensurePreferences(db)
        store.activateSpending(db)
        // OR IGNORE keeps a wallet_loyalty value that the backup already restored.
        db.execSQL("INSERT OR IGNORE INTO meta VALUES('wallet_loyalty','1')")
        store.freezeLegacyPrices(db)
        store.preferences().validate()
        require(store.meta("loyalty_enabled") in listOf("0", "1")) { "Backup has an invalid loyalty switch." }

        // Each entry needs a numeric at of 0 or more and a Boolean enabled, and the at values must
        // not decrease. The last entry's enabled must match the preference. Example:
        // [{at:5,enabled:false},{at:9,enabled:true}] passes only while loyalty is enabled. An
        // empty list requires loyalty to be enabled.
        val loyaltyChanges = JSONArray(store.meta("loyalty_changes")).objects()
        require(loyaltyChanges.all {
            it.opt("at") is Number && it.getLong("at") >= 0 && it.opt("enabled") is Boolean
        } && loyaltyChanges.zipWithNext().all { (earlier, later) -> earlier.getLong("at") <= later.getLong("at") } &&
            (loyaltyChanges.lastOrNull()?.getBoolean("enabled") ?: true) == store.preferences().loyaltyEnabled) {
            "Backup has invalid loyalty activation dates."
        }

        require((store.meta("points_since").toLongOrNull() ?: -1) >= 0) { "Backup has an invalid points activation date." }
        store.backfillCredits(db)
        val baseline = JSONObject(store.meta("break_notice_baseline"))
        // getLong throws when a value is not numeric, and it also rejects negative values.
        require(baseline.keys().asSequence().all { baseline.getLong(it) >= 0 }) { "Backup has an invalid break-record baseline." }
        val hiddenIds = JSONArray(store.meta("break_notice_hidden"))
        require((0 until hiddenIds.length()).all { hiddenIds.getString(it).length in 1..4096 }) {
            "Backup has an invalid hidden break record."
        }
        val hiddenHeaders = JSONArray(store.meta("break_header_hidden"))
        require((0 until hiddenHeaders.length()).all { hiddenHeaders.getString(it).length in 1..4096 }) {
            "Backup has an invalid hidden record header."
        }
        // Removed records are included, so they are checked too.
        val snapshot = store.snapshot(includeRemoved = true)
        require((store.meta("wallet_epoch").toLongOrNull() ?: -1) >= 0) {
            "Backup has an invalid loyalty reset marker."
        }
        val ids = snapshot.players.map { it.number }.toSet()
        snapshot.tournaments.forEach { tournament ->
            ClubTournamentRules.validateSaved(tournament, ids, snapshot.historyTables.map { it.id }.toSet())
        }
        snapshot.players.forEach {
            // Stamps must equal spendCents divided by CENTS_PER_POINT using integer division, and
            // the timestamps are capped at 8.64e18.
            require(it.number >= 10 && it.stamps >= 0 && it.spendCents >= 0 &&
                it.stamps.toLong() == it.spendCents / SpendingLoyalty.CENTS_PER_POINT && it.cycleStarted in 0..8_640_000_000_000_000 &&
                it.lastPaid in 0..8_640_000_000_000_000) {
                "Failed requirement."
            }
            PlayerNames.validate(it.name)
            PlayerContact.validate(it.phone)
        }
        // Each stored name_key must match the key that PlayerNames derives from the name.
        db.rawQuery("SELECT name,name_key FROM members", null).use { c ->
            while (c.moveToNext()) require(PlayerNames.key(c.getString(0)) == c.getString(1)) {
                "Backup contains an invalid player name key."
            }
        }
        snapshot.historyTables.forEach { table ->
            require(table.id.isNotBlank() && table.device.isNotBlank() && table.name.trim().length in 1..40 &&
                table.host.isNotBlank() && table.port in 1..65535 && table.code.isNotBlank() &&
                table.cursor >= 0 && table.regularPrice in 0L..100_000_000L &&
                (table.promoPrice == null || table.promoPrice in 0L..100_000_000L) &&
                (!table.promoEnabled || table.promoPrice != null && table.promoSchedule != null)) {
                "Backup has an invalid table connection."
            }
            // The schedule is checked against the time zone in the restored preferences.
            table.promoSchedule?.validate(store.preferences().zone)
        }
        // Each link needs a positive local id, an existing member and a device that belongs to
        // some restored table.
        db.rawQuery("SELECT device,local_id,member FROM links", null).use { c ->
            while (c.moveToNext()) require(c.getLong(1) > 0 && c.getLong(2) in ids && snapshot.historyTables.any { it.device == c.getString(0) }) {
                "Backup has an invalid player mapping."
            }
        }
        snapshot.games.forEach { g ->
            require(g.p1 in ids && g.p2 in ids && g.p1 != g.p2 &&
                snapshot.historyTables.any { it.id == g.tableId && it.device == g.device }) {
                "Backup has an invalid match reference."
            }
        }
        val statuses = listOf("available", "reserved", "assigned", "redeemed", "refunded")
        snapshot.rewards.forEach { reward ->
            require(reward.member in ids && reward.status in statuses) { "Backup has an invalid loyalty reward." }
        }
        snapshot.rewards.forEach { reward ->
            require(reward.resetEpoch in 0..store.meta("wallet_epoch").toLong()) {
                "Backup has an invalid points redemption."
            }
            require(reward.points in 0..1_000_000) {
                "Backup has an invalid points redemption."
            }
            // Rewards with zero points skip the price and cycle checks below.
            if (reward.points == 0) return@forEach
            require(reward.status in listOf("assigned", "redeemed", "refunded") &&
                reward.priceCents in 1L..100_000_000L &&
                reward.points == SpendingLoyalty.redemptionCost(reward.priceCents!!) &&
                reward.cycleStarted > 0 && reward.expiresAt > reward.cycleStarted) {
                "Backup has an invalid points redemption."
            }
        }
        store.pending().forEach { command ->
            requireNotNull(snapshot.historyTables.firstOrNull { it.id == command.tableId }) {
                "Backup has an invalid pending table command."
            }
            // Parsing the payload throws if it is not a JSON object.
            JSONObject(command.payload)
        }
        snapshot.games.forEach { g ->
            require(g.feeCents in 0L..100_000_000L && g.spent1 in 0L..100_000_000L &&
                g.spent2 in 0L..100_000_000L && g.points1 >= 0 && g.points2 >= 0 &&
                (g.points1 == 0 || g.free1) && (g.points2 == 0 || g.free2) &&
                g.removedAt in 0..8_640_000_000_000_000 &&
                (g.credited1 == null || g.credited1 in 0L..100_000_000L) &&
                (g.credited2 == null || g.credited2 in 0L..100_000_000L) &&
                g.creditCycle1 >= 0 && g.creditCycle2 >= 0 &&
                g.payer in listOf<Long?>(0, g.p1, g.p2)) {
                "Backup has invalid game pricing."
            }
        }
        // If next_member is missing it defaults to 9.
        val nextMember = backup.optLong("next_member", 9)
        require(nextMember >= 9) { "Backup has an invalid player ID sequence." }
        // Reset the member id sequence so new players continue after the restored ones.
        db.delete("sqlite_sequence", "name=?", arrayOf("members"))
        // The sequence is set to the larger of next_member and the highest restored number. With
        // next_member 40 and a top id of 57 it becomes 57, so the next new member gets 58.
        db.execSQL("INSERT INTO sqlite_sequence(name,seq) VALUES('members',?)",
            arrayOf<Any>(maxOf(nextMember, ids.maxOrNull() ?: 9L)))
        // When beforeReplace is null, previous is null and nothing is called.
        previous?.let { beforeReplace?.invoke(it) }
    }
}
