/*
 * Stores a pool club's members, tables, games, loyalty wallet and tournaments in one SQLite
 * database, with a key-value meta table holding settings, markers and JSON lists. Writes go
 * through transaction, which takes the store's monitor and wraps the block in one database
 * transaction. Reads are mostly @Synchronized on the same monitor, so reads and writes never
 * interleave. Games arrive from table devices in pages through ingest, which prices each frame,
 * picks the payer and credits spend. Before that, enqueue freezes the frame's price, deducts any
 * points redemption and leaves one pending command per table.
 */
package com.mivivex.tabletqueue.club

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.mivivex.club.BusinessDays
import com.mivivex.club.PlayerNames
import java.security.MessageDigest
import java.util.TimeZone
import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject

/**
 * Schema version 6 matches the schema_version that exportBackup writes. A null databaseName gives
 * SQLiteOpenHelper an in-memory database, which prepareRestore uses as a scratch copy.
 */
class ClubStore(context: Context, databaseName: String? = "mivivex_club.db") :
    SQLiteOpenHelper(context.applicationContext, databaseName, null, 6) {
    /**
     * Kept so prepareRestore can open a scratch ClubStore on the same application context.
     */
    private val backupContext = context.applicationContext
    /**
     * Hook read by loyaltyEnabledAt and historyQuote. When it returns false, ingest credits no
     * spend and history point payments are refused, whatever the stored loyalty setting says.
     */
    var loyaltyAllowed: () -> Boolean = { true }
    /**
     * Old preferences are only read as first-run defaults in ensurePreferences and as the fallback
     * in reportSelection; nothing here writes to them.
     */
    private val legacy = context.applicationContext.getSharedPreferences("tablet_cache", Context.MODE_PRIVATE)

    // null when no plan table selection has been saved yet.
    fun preferredPlanTables(): Set<String>? =
        readableDatabase.rawQuery("SELECT value FROM meta WHERE key='plan_active_tables'", null)
            .use { cursor ->
                if (!cursor.moveToFirst()) return null
                // The stored value must be a JSON array of strings. Each entry is read as a string
                // and duplicates collapse into the set; a malformed value throws JSONException to
                // the caller.
                val array = JSONArray(cursor.getString(0))
                (0 until array.length()).map(array::getString).toSet()
            }

    /**
     * Runs the SavePlanTables block inside transaction, so the write commits atomically under the
     * store lock.
     */
    fun savePlanTables(ids: Set<String>) {
        transaction(SavePlanTables(ids))
    }

    /**
     * Builds the first schema version, then runs every migration helper in the same order as
     * onUpgrade, so a fresh install ends with the same columns as an upgraded one. The order
     * matters: addTournamentBillingColumns updates fee_cents and reads regular_price, which
     * addSpendingColumns adds, and backfillCredits reads spent1, spent2 and cycle_started.
     */
    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE meta (key TEXT PRIMARY KEY, value TEXT NOT NULL)")
        db.execSQL(
            "CREATE TABLE members (number INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL, " +
                "name_key TEXT NOT NULL UNIQUE, photo TEXT, archived INTEGER NOT NULL DEFAULT 0, " +
                "stamps INTEGER NOT NULL DEFAULT 0)"
        )
        // sqlite_sequence exists only after a table with AUTOINCREMENT is created, so this must
        // follow the members table. Seeding seq with 9 makes the first member number 10.
        db.execSQL("INSERT INTO sqlite_sequence(name,seq) VALUES('members',9)")
        // device is UNIQUE, so each table device has at most one row. cursor is the device's
        // history paging position; ingest only raises it, while pairedHistoryCursor sets it
        // directly.
        db.execSQL(
            "CREATE TABLE tables (id TEXT PRIMARY KEY, name TEXT NOT NULL, device TEXT NOT NULL UNIQUE, " +
                "host TEXT NOT NULL, port INTEGER NOT NULL, code TEXT NOT NULL, cursor INTEGER NOT NULL DEFAULT 0)"
        )
        // Maps a device's own player ids to member numbers. The primary key and the UNIQUE pair
        // make the mapping one-to-one within a device: one local id per member and one member per
        // local id.
        db.execSQL(
            "CREATE TABLE links (device TEXT NOT NULL, local_id INTEGER NOT NULL, member INTEGER NOT NULL, " +
                "PRIMARY KEY(device,local_id), UNIQUE(device,member))"
        )
        // Keyed by (device,id) and also unique on (device,frame). ingest inserts with
        // CONFLICT_IGNORE, so a match already stored under either key is skipped, along with its
        // credits and reward updates.
        db.execSQL(
            "CREATE TABLE games (device TEXT NOT NULL, id INTEGER NOT NULL, table_id TEXT NOT NULL, " +
                "frame TEXT NOT NULL, p1 INTEGER NOT NULL, p2 INTEGER NOT NULL, score1 INTEGER NOT NULL, " +
                "score2 INTEGER NOT NULL, winner INTEGER NOT NULL, draw INTEGER NOT NULL, " +
                "break1 INTEGER NOT NULL, break2 INTEGER NOT NULL, started INTEGER NOT NULL, " +
                "ended INTEGER NOT NULL, duration INTEGER NOT NULL, free1 INTEGER NOT NULL, " +
                "free2 INTEGER NOT NULL, mode TEXT NOT NULL, size TEXT NOT NULL, PRIMARY KEY(device,id), " +
                "UNIQUE(device,frame))"
        )
        // frame and device are empty while a reward sits in the reserved pool; enqueue fills them
        // when it assigns the reward to a frame.
        db.execSQL(
            "CREATE TABLE rewards (id TEXT PRIMARY KEY, member INTEGER NOT NULL, status TEXT NOT NULL, " +
                "frame TEXT NOT NULL DEFAULT '', device TEXT NOT NULL DEFAULT '', earned INTEGER NOT NULL)"
        )
        // table_id is the primary key, so each table has at most one pending command; enqueue uses
        // REPLACE, which makes a newer command overwrite the older one.
        db.execSQL(
            "CREATE TABLE pending (table_id TEXT PRIMARY KEY, frame TEXT NOT NULL, path TEXT NOT NULL, " +
                "payload TEXT NOT NULL)"
        )
        db.execSQL("CREATE INDEX games_members ON games(p1,p2)")
        db.execSQL("CREATE INDEX rewards_member ON rewards(member,status)")
        addSpendingColumns(db)
        addWalletColumns(db)
        addPromoColumns(db)
        addContactRemovalColumns(db)
        // On a fresh database the games table is still empty, so the backfill UPDATEs inside these
        // helpers touch no rows.
        addTournamentBillingColumns(db)
        // Seeds the identity and defaults. secret is two UUID strings joined, 36 + 36 = 72
        // characters, which is inside the 32..200 range that setRecoveryOwner accepts. These keys
        // are read later without null checks, through venueId, secret and meta("target") in
        // snapshot.
        db.execSQL(
            "INSERT INTO meta VALUES('venue_id',?),('secret',?),('target','5'),('created_at',?)",
            arrayOf(UUID.randomUUID().toString(), UUID.randomUUID().toString() + UUID.randomUUID(), System.currentTimeMillis().toString())
        )
    }

    /**
     * Each step is guarded by the old version, so an upgrade from 1 runs all five steps in order
     * and an upgrade from 5 runs only the last. The steps must stay in ascending order because
     * later ones read columns that earlier ones add.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        if (oldVersion < 2) addSpendingColumns(db)
        if (oldVersion < 3) addWalletColumns(db)
        if (oldVersion < 4) {
            addPromoColumns(db)
            // Existing tables without a promotion schedule keep promotions disabled.
            db.execSQL("UPDATE tables SET promo_enabled=0 WHERE promo_schedule IS NULL")
        }
        if (oldVersion < 5) addContactRemovalColumns(db)
        if (oldVersion < 6) addTournamentBillingColumns(db)
    }

    /**
     * Tournament games saved with a zero fee and no free player take their table's regular price.
     * COALESCE falls back to the current fee_cents and then to 0 when the table has no price or no
     * row. For example, a tournament game on a table with regular_price 1500 goes from 0 to 1500;
     * on an unpriced table it stays 0. The LOWER LIKE test matches "tournament" in any case, as
     * ingest's contains(ignoreCase) does.
     */
    private fun addTournamentBillingColumns(db: SQLiteDatabase) {
        db.execSQL("ALTER TABLE games ADD COLUMN adjusted_at INTEGER NOT NULL DEFAULT 0")
        db.execSQL("ALTER TABLE games ADD COLUMN original_fee INTEGER")
        db.execSQL(
            "CREATE TABLE club_tournaments (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT, data TEXT NOT NULL)"
        )
        db.execSQL(
            "UPDATE games SET fee_cents=COALESCE(" +
                "(SELECT regular_price FROM tables WHERE tables.id=games.table_id),fee_cents,0) " +
                "WHERE LOWER(mode) LIKE '%tournament%' AND fee_cents=0 AND free1=0 AND free2=0"
        )
    }

    /**
     * credited1 and credited2 are nullable. NULL marks a game whose credit was never recorded,
     * which removalQuote treats as a legacy FREE game when the game is free. removed_at 0 means
     * the game is still shown.
     */
    private fun addContactRemovalColumns(db: SQLiteDatabase) {
        db.execSQL("ALTER TABLE members ADD COLUMN phone TEXT")
        db.execSQL("ALTER TABLE games ADD COLUMN removed_at INTEGER NOT NULL DEFAULT 0")
        listOf(
            "credited1 INTEGER", "credited2 INTEGER",
            "credit_cycle1 INTEGER NOT NULL DEFAULT 0", "credit_cycle2 INTEGER NOT NULL DEFAULT 0"
        ).forEach { db.execSQL("ALTER TABLE games ADD COLUMN $it") }
        // Existing rewards belong to wallet epoch 0.
        db.execSQL("ALTER TABLE rewards ADD COLUMN reset_epoch INTEGER NOT NULL DEFAULT 0")
        // Must run after the credit columns exist, since it fills them.
        backfillCredits(db)
    }

    /**
     * For each player slot, a game without recorded credit gets credited = spent when it ended at
     * or after points_since, and 0 otherwise. A missing points_since counts as 0, so every such
     * game qualifies. Free games keep NULL. Credited games then take the player's current cycle,
     * if it began by the game's end. Example: ended 500, points_since 400, spent1 1200 and p1
     * cycle_started 450 give credited1 1200 and credit_cycle1 450; with cycle_started 600,
     * credit_cycle1 stays 0.
     */
    internal fun backfillCredits(db: SQLiteDatabase) {
        for (index in 1..2) {
            db.execSQL(
                "UPDATE games SET credited$index=CASE WHEN ended>=COALESCE(" +
                    "(SELECT CAST(value AS INTEGER) FROM meta WHERE key='points_since'),0) " +
                    "THEN spent$index ELSE 0 END WHERE credited$index IS NULL AND free1=0 AND free2=0"
            )
            db.execSQL(
                "UPDATE games SET credit_cycle$index=COALESCE((SELECT cycle_started FROM members " +
                    "WHERE number=games.p$index AND cycle_started>0 AND cycle_started<=games.ended),0) " +
                    "WHERE credited$index>0 AND credit_cycle$index=0"
            )
        }
    }

    /**
     * fee_cents and regular_price are added nullable. NULL means no saved fee or price, and
     * freezeLegacyPrices later fills those rows from the legacy fee settings.
     */
    private fun addSpendingColumns(db: SQLiteDatabase) {
        listOf(
            "members" to listOf("spend_cents INTEGER NOT NULL DEFAULT 0", "cycle_started INTEGER NOT NULL DEFAULT 0", "last_paid INTEGER NOT NULL DEFAULT 0"),
            "tables" to listOf("regular_price INTEGER", "promo_price INTEGER", "promo_enabled INTEGER NOT NULL DEFAULT 0"),
            "games" to listOf("fee_cents INTEGER", "spent1 INTEGER NOT NULL DEFAULT 0", "spent2 INTEGER NOT NULL DEFAULT 0", "promo INTEGER NOT NULL DEFAULT 0")
        ).forEach { (table, columns) -> columns.forEach { db.execSQL("ALTER TABLE $table ADD COLUMN $it") } }
    }

    /**
     * payer 0 means nobody paid for the game; otherwise it holds the member number of the paying
     * player.
     */
    private fun addPromoColumns(db: SQLiteDatabase) {
        db.execSQL("ALTER TABLE tables ADD COLUMN promo_schedule TEXT")
        db.execSQL("ALTER TABLE games ADD COLUMN payer INTEGER NOT NULL DEFAULT 0")
    }

    /**
     * Wallet fields for points redemptions. points_cost 0 marks a plain reserved reward,
     * price_cents freezes the fee paid with points, and wallet_cycle with expires_at decide
     * whether refunded points still count. points1 and points2 record the points spent per player
     * on a game.
     */
    private fun addWalletColumns(db: SQLiteDatabase) {
        listOf(
            "points_cost INTEGER NOT NULL DEFAULT 0",
            "price_cents INTEGER",
            "wallet_cycle INTEGER NOT NULL DEFAULT 0",
            "expires_at INTEGER NOT NULL DEFAULT 0",
            "promo INTEGER NOT NULL DEFAULT 0"
        ).forEach { db.execSQL("ALTER TABLE rewards ADD COLUMN $it") }
        db.execSQL("ALTER TABLE games ADD COLUMN points1 INTEGER NOT NULL DEFAULT 0")
        db.execSQL("ALTER TABLE games ADD COLUMN points2 INTEGER NOT NULL DEFAULT 0")
    }

    /**
     * Runs its conversion only once; the spending_loyalty meta row is the marker. Each stamp
     * becomes 1000 cents. Only members with stamps get a cycle starting now, so 3 stamps give
     * spend_cents 3000 and cycle_started now, while 0 stamps leave cycle_started 0. points_since
     * is set to now, so earlier games never earn credit. It is called from onOpen after
     * ensurePreferences, which must already have written the fee keys that freezeLegacyPrices
     * reads.
     */
    internal fun activateSpending(db: SQLiteDatabase) {
        val active = db.rawQuery("SELECT value FROM meta WHERE key='spending_loyalty'", null)
            .use { it.moveToFirst() }
        if (active) return
        val now = System.currentTimeMillis()
        // One-time conversion of legacy stamps into spend balances that start a cycle now.
        db.execSQL(
            "UPDATE members SET spend_cents=stamps*1000,cycle_started=CASE WHEN stamps>0 THEN ? ELSE 0 END," +
                "last_paid=CASE WHEN stamps>0 THEN ? ELSE 0 END",
            arrayOf(now, now)
        )
        db.execSQL("INSERT INTO meta(key,value) VALUES('spending_loyalty','1'),('points_since',?)", arrayOf(now.toString()))
        freezeLegacyPrices(db)
    }

    /**
     * Reads through the passed handle, which lets it run inside onOpen, where SQLiteOpenHelper
     * refuses to hand out its database recursively. Unlike meta, a missing key throws
     * IllegalStateException instead of returning an empty string.
     */
    private fun dbMeta(db: SQLiteDatabase, key: String): String =
        db.rawQuery("SELECT value FROM meta WHERE key=?", arrayOf(key))
            .use { if (it.moveToFirst()) it.getString(0) else error("Check failed.") }

    /**
     * A table without a regular price gets the 10ft or the 12ft legacy fee, chosen by the size of
     * its most recently ended game. With no games, the subquery is NULL, the comparison is not
     * true, and the table gets the 12ft fee. A game without a fee is priced by its own size.
     */
    internal fun freezeLegacyPrices(db: SQLiteDatabase) {
        db.execSQL(
            "UPDATE tables SET regular_price=CASE WHEN (SELECT size FROM games WHERE table_id=tables.id ORDER BY ended DESC LIMIT 1)='10ft' THEN ? ELSE ? END WHERE regular_price IS NULL",
            arrayOf(dbMeta(db, "fee_10_cents"), dbMeta(db, "fee_12_cents"))
        )
        db.execSQL(
            "UPDATE games SET fee_cents=CASE WHEN size='10ft' THEN ? ELSE ? END WHERE fee_cents IS NULL",
            arrayOf(dbMeta(db, "fee_10_cents"), dbMeta(db, "fee_12_cents"))
        )
    }

    /**
     * Clears the balance of every member whose cycle began at or before now minus expiryDays days;
     * the comparison is <=. Example: with 40 expiry days, a cycle begun exactly 40 days ago is
     * cleared. cycle_started 0 means no open cycle and is never matched. snapshot, enqueue,
     * reserveReward and refundWallet call this before they read balances.
     */
    internal fun expirePoints(db: SQLiteDatabase, now: Long) {
        db.execSQL("UPDATE members SET stamps=0,spend_cents=0,cycle_started=0 WHERE cycle_started>0 AND cycle_started<=?",
            arrayOf(now - preferences().expiryDays * SpendingLoyalty.DAY_MS))
    }

    /**
     * A read-only open skips all housekeeping. Otherwise one transaction clears every stored photo
     * (savePlayer and importCatalog also store NULL, and exportBackup writes null), seeds the
     * settings, runs the one-time spending conversion and sets the wallet_loyalty marker once.
     * ensurePreferences must come before activateSpending because freezeLegacyPrices needs the fee
     * keys.
     */
    override fun onOpen(db: SQLiteDatabase) {
        super.onOpen(db)
        if (!db.isReadOnly) {
            db.beginTransaction()
            try {
                db.execSQL("UPDATE members SET photo=NULL WHERE photo IS NOT NULL")
                ensurePreferences(db)
                activateSpending(db)
                db.execSQL("INSERT OR IGNORE INTO meta VALUES('wallet_loyalty','1')")
                db.setTransactionSuccessful()
            } finally { db.endTransaction() }
        }
    }

    /**
     * INSERT OR IGNORE never overwrites a stored value, so the legacy preferences only seed the
     * first values. The business day limits are minutes of a day clamped to 0..1439, so a legacy
     * 1500 becomes 1439 and -5 becomes 0. Any language other than en, fr or ar becomes en.
     * business_zone is the device zone at the first open.
     */
    internal fun ensurePreferences(db: SQLiteDatabase) {
        val values = mapOf(
            "business_start" to legacy.getInt("business_day_start_minutes", 360).coerceIn(0, 1439).toString(),
            "business_end" to legacy.getInt("business_day_end_minutes", 359).coerceIn(0, 1439).toString(),
            "business_zone" to TimeZone.getDefault().id,
            // Legacy fee settings carry over as cents.
            "fee_10_cents" to (ClubPreferences.cents(legacy.getString("admin_fee_10", "100").orEmpty()) ?: 10_000L).toString(),
            "fee_12_cents" to (ClubPreferences.cents(legacy.getString("admin_fee_12", "140").orEmpty()) ?: 14_000L).toString(),
            "expiry_days" to "40",
            "country" to "",
            "currency" to "",
            "loyalty_enabled" to "1",
            "loyalty_changes" to "[]",
            "wallet_epoch" to "0",
            "break_notice_hidden" to "[]",
            "break_header_hidden" to "[]",
            "language" to (legacy.getString("tablet_language", "en")?.takeIf { it in listOf("en", "fr", "ar") } ?: "en")
        )
        values.forEach { (key, value) ->
            db.execSQL("INSERT OR IGNORE INTO meta(key,value) VALUES(?,?)", arrayOf(key, value))
        }
        // The baseline is taken only once. Later opens keep the first one even after more games
        // arrive.
        if (db.rawQuery("SELECT 1 FROM meta WHERE key='break_notice_baseline'", null).use { it.moveToFirst() }) return
        // Games already recorded when the baseline is first taken raise no break notices.
        val baseline = JSONObject()
        // Holds the highest game id per device. On a new install the games table is empty, so the
        // baseline is an empty JSON object, which snapshot can still parse.
        db.rawQuery("SELECT device,MAX(id) FROM games GROUP BY device", null).use { c ->
            while (c.moveToNext()) baseline.put(c.getString(0), c.getLong(1))
        }
        db.execSQL("INSERT INTO meta(key,value) VALUES('break_notice_baseline',?)", arrayOf(baseline.toString()))
    }

    /**
     * Each value comes from meta, which returns an empty string for a missing key, and toInt or
     * toLong then throws. The first meta call opens the database, and onOpen has seeded every key
     * before that query runs.
     */
    @Synchronized fun preferences() = ClubPreferences(
        meta("business_start").toInt(), meta("business_end").toInt(),
        meta("business_zone"),
        meta("fee_10_cents").toLong(), meta("fee_12_cents").toLong(),
        meta("language"), meta("expiry_days").toInt(),
        meta("loyalty_enabled") == "1", meta("country"), meta("currency")
    )

    /**
     * Runs the SavePreferences block inside transaction, so the settings commit atomically under
     * the store lock.
     */
    fun savePreferences(value: ClubPreferences) {
        transaction(SavePreferences(value, this))
    }

    /**
     * The saved selection is used only if it parses, its period key is known, ClubReports.window
     * accepts it for today in the club zone, and its size is all, 10ft or 12ft. Any failure gives
     * null; a missing key also fails, because meta returns an empty string that JSONObject
     * rejects. The selection is then rebuilt from the legacy preferences.
     */
    @Synchronized fun reportSelection(): ReportSelection {
        val preferences = preferences(); val today = preferences.today()
        val saved = runCatching {
            val json = JSONObject(meta("report_selection"))
            ReportSelection(
                ReportPeriod.values().first { it.key == json.getString("period") },
                json.getString("date"), json.getString("from"), json.getString("to"),
                json.getInt("month"), json.getInt("year"),
                json.optString("table").ifBlank { null }, json.optString("size", "all")
            ).also {
                ClubReports.window(it, today, this.preferences().zone)
                require(it.size in listOf("all", "10ft", "12ft"))
            }
        }.getOrNull()
        if (saved != null) return saved
        // A legacy date is kept only when BusinessDays.parse accepts it in the club zone;
        // otherwise the fallback, today, is used.
        val legacyDate: (String, String) -> String = { key, fallback ->
            legacy.getString(key, fallback).orEmpty().takeIf { value -> runCatching {
                BusinessDays.parse(value, this.preferences().zone)
            }.isSuccess } ?: fallback
        }
        // today is read as a string whose first four characters are the year and whose characters
        // 5 and 6 are the month. These give the defaults for year and month. An unknown period key
        // gives LAST_30, and the month is clamped to 1..12.
        return ReportSelection(
            legacy.getString("admin_period", "").let { key -> ReportPeriod.values().firstOrNull { it.key == key } } ?: ReportPeriod.LAST_30,
            legacyDate("admin_specific_date", today), legacyDate("admin_range_start", today), legacyDate("admin_range_end", today),
            legacy.getInt("admin_month", today.substring(5, 7).toInt()).coerceIn(1, 12),
            // A stored year is kept only when it is a plausible year.
            legacy.getString("admin_year", today.take(4)).orEmpty().toIntOrNull()?.takeIf { it in 1900..2100 } ?: today.take(4).toInt(),
            size = legacy.getString("admin_table_size_filter", "all").takeIf { it in listOf("all", "10ft", "12ft") } ?: "all"
        )
    }

    /**
     * ClubReports.window throws for a selection that does not resolve, which rolls the transaction
     * back before anything is written. A null table is stored as an empty string, and
     * reportSelection turns it back into null through ifBlank.
     */
    fun saveReportSelection(value: ReportSelection) {
        transaction {
            val today = preferences().today()
            // Reject a selection that does not resolve to a report window.
            ClubReports.window(value, today, preferences().zone)
            it.execSQL("INSERT OR REPLACE INTO meta(key,value) VALUES('report_selection',?)",
                arrayOf(JSONObject().put("period", value.period.key).put("date", value.date)
                    .put("from", value.from).put("to", value.to).put("month", value.month)
                    .put("year", value.year).put("table", value.table.orEmpty())
                    .put("size", value.size).toString()))
        }
    }

    /**
     * Takes the store monitor, then opens a database transaction. setTransactionSuccessful runs
     * only when the block returns, so an exception rolls back every write of the block and reaches
     * the caller. Nested calls, such as finishPairing calling importCatalog, re-enter the same
     * monitor and nest in Android's transaction, which commits only when the outermost one ends.
     * The block's result is returned.
     */
    private fun <T> transaction(block: (SQLiteDatabase) -> T) = synchronized(this) {
        writableDatabase.run {
        beginTransaction()
        try { block(this).also { setTransactionSuccessful() } } finally { endTransaction() }
    } }

    /**
     * Returns an empty string for a missing key. isTableRemoved treats blank as absent, while
     * callers that parse numbers throw on it.
     */
    @Synchronized fun meta(key: String): String = readableDatabase.rawQuery("SELECT value FROM meta WHERE key=?", arrayOf(key)).use { if (it.moveToFirst()) it.getString(0) else "" }
    /**
     * Both are read from meta on every access, so they reflect changes made by setRecoveryOwner
     * and adoptAccountSession at once.
     */
    val venueId: String get() = meta("venue_id"); val secret: String get() = meta("secret")
    /**
     * Players come out sorted by name_key. The photo is always passed as null, and phone may be
     * null.
     */
    @Synchronized fun directory(): List<ClubPlayer> = readableDatabase.rawQuery("SELECT * FROM members ORDER BY name_key", null)
        .use { c -> buildList { while (c.moveToNext()) add(ClubPlayer(c.l("number"), c.s("name"), null, c.l("archived") == 1L, c.l("stamps").toInt(), c.l("spend_cents"), c.l("cycle_started"), c.l("last_paid"), c.getString(c.getColumnIndexOrThrow("phone")))) } }
    /**
     * Returns 0 when the table id is unknown.
     */
    @Synchronized fun tableCursor(id: String) = readableDatabase.rawQuery(
        "SELECT cursor FROM tables WHERE id=?", arrayOf(id)
    ).use { if (it.moveToFirst()) it.getLong(0) else 0L }
    /**
     * Returns null for an unknown id. A NULL regular or promo price stays null, and promo_enabled
     * is true only for the value 1.
     */
    @Synchronized fun table(id: String): ClubTable? = readableDatabase.rawQuery("SELECT * FROM tables WHERE id=?", arrayOf(id)).use {
        if (it.moveToFirst()) ClubTable(
            it.s("id"), it.s("name"), it.s("device"), it.s("host"),
            it.l("port").toInt(), it.s("code"), it.l("cursor"),
            it.nullableLong("regular_price"), it.nullableLong("promo_price"),
            it.l("promo_enabled") == 1L, it.schedule()
        ) else null
    }
    /**
     * A removed table keeps its tables row; the removed_table:<id> meta key alone marks it, and
     * snapshot lists such tables under removedTables.
     */
    fun isTableRemoved(id: String) = meta("removed_table:$id").isNotBlank()

    /**
     * device is UNIQUE, so at most one id matches. The full row is then loaded through table.
     */
    @Synchronized internal fun retainedTableForDevice(device: String): ClubTable? = writableDatabase.rawQuery(
        "SELECT id FROM tables WHERE device=?", arrayOf(device)
    ).use { if (it.moveToFirst()) table(it.getString(0)) else null }

    /**
     * Runs RemoveTableWrite inside transaction and returns the block's result.
     */
    fun removeTable(expected: ClubTable, password: String) = transaction(RemoveTableWrite(password, this, expected))

    /**
     * code defaults to the table's current code, so a caller can change host and port only.
     */
    fun updateTableEndpoint(expected: ClubTable, host: String, port: Int, code: String = expected.code) {
        transaction(ClubStoreUpdateEndpointAction(host, port, code, expected))
    }

    fun setMeta(key: String, value: String) {
        transaction(ClubStoreSetMetaAction(key, value))
    }

    /**
     * Stores no phone: null is passed on to PlayerContact.validate.
     */
    fun savePlayer(number: Long?, rawName: String, photo: String?): Long = transaction { savePlayer(it, number, rawName, photo, null) }
    fun savePlayer(number: Long?, rawName: String, photo: String?, phone: String?): Long = transaction { savePlayer(it, number, rawName, photo, phone) }

    /**
     * The name_key lookup lets a player keep or recase their own name but refuses a name already
     * held by another number, with a readable message instead of a constraint error. A null number
     * inserts and returns the new AUTOINCREMENT number. Otherwise the update must hit exactly one
     * row, else IllegalArgumentException rolls the transaction back. The photo is always stored as
     * NULL.
     */
    internal fun savePlayer(db: SQLiteDatabase, number: Long?, rawName: String, photo: String?, phone: String?): Long {
        val name = PlayerNames.validate(rawName)
        val existingPlayer = db.rawQuery(
            "SELECT number FROM members WHERE name_key=?", arrayOf(PlayerNames.key(name))
        ).use { cursor -> if (cursor.moveToFirst()) cursor.getLong(0) else null }
        if (existingPlayer != null && existingPlayer != number) {
            throw IllegalArgumentException("That name is already taken. Choose a different player name.")
        }
        val normalizedPhone = PlayerContact.validate(phone)
        val row = ContentValues().apply {
            put("name", name); put("name_key", PlayerNames.key(name)); putNull("photo")
            put("phone", normalizedPhone)
        }
        return if (number == null) db.insertOrThrow("members", null, row) else {
            require(db.update("members", row, "number=?", arrayOf(number.toString())) == 1) { "Player no longer exists." }
            number
        }
    }

    /**
     * Refused while any table has a pending command, not only commands that involve this player.
     */
    fun archive(number: Long, archived: Boolean) {
        transaction {
            if (pending().isNotEmpty()) throw IllegalArgumentException("Resolve pending table commands first.")
            it.execSQL("UPDATE members SET archived=? WHERE number=?", arrayOf(if (archived) 1L else 0L, number))
        }
    }

    /**
     * Runs the SaveTable block inside transaction, so the table write commits atomically under the
     * store lock.
     */
    fun saveTable(table: ClubTable) {
        transaction(SaveTable(table, this))
    }

    /**
     * Replaces the device's whole mapping. Each row needs local_id and member_number. A member
     * listed twice breaks UNIQUE(device,member); the insert then throws and the transaction
     * restores the old mapping.
     */
    fun saveLinks(device: String, rows: JSONArray) {
        transaction {
            it.execSQL("DELETE FROM links WHERE device=?", arrayOf(device))
            for (i in 0 until rows.length()) {
                val row = rows.getJSONObject(i)
                it.execSQL("INSERT INTO links VALUES(?,?,?)", arrayOf(device, row.getLong("local_id"), row.getLong("member_number")))
            }
        }
    }

    /**
     * Each row finds its member by name key or creates one, so an existing member is never
     * renamed. INSERT OR REPLACE deletes any row that conflicts on either (device,local_id) or
     * (device,member). A member already linked under another local id on this device therefore
     * moves to the new id.
     */
    fun importCatalog(table: ClubTable, rows: JSONArray) {
        transaction {
            for (index in 0 until rows.length()) {
                val row = rows.getJSONObject(index)
                val name = PlayerNames.validate(row.getString("name"))
                val key = PlayerNames.key(name)
                val number = it.rawQuery("SELECT number FROM members WHERE name_key=?", arrayOf(key))
                    .use { cursor -> if (cursor.moveToFirst()) cursor.getLong(0) else null }
                    ?: it.insertOrThrow("members", null, ContentValues().apply {
                        put("name", name); put("name_key", key); putNull("photo")
                    })
                it.execSQL("INSERT OR REPLACE INTO links VALUES(?,?,?)",
                    arrayOf(table.device, row.getLong("local_id"), number))
            }
        }
    }

    /**
     * Throws IllegalArgumentException when the member has no link on this device.
     */
    @Synchronized fun localId(device: String, member: Long) = readableDatabase.rawQuery(
        "SELECT local_id FROM links WHERE device=? AND member=?",
        arrayOf(device, member.toString())
    ).use {
        require(it.moveToFirst()) { "Sync this player with the TV first." }
        it.getLong(0)
    }

    /**
     * Allowed only on a store with no players, tables or games. venue must parse as a UUID, and
     * secret must be 32 to 200 characters long. The snapshot runs expirePoints, which joins this
     * transaction.
     */
    internal fun setRecoveryOwner(venue: String, secret: String) {
        transaction {
            require(snapshot().run { players.isEmpty() && tables.isEmpty() && games.isEmpty() }) {
                "Recovery cannot replace existing club data."
            }
            require(runCatching { UUID.fromString(venue) }.isSuccess && secret.length in 32..200)
            it.execSQL("UPDATE meta SET value=? WHERE key='venue_id'", arrayOf(venue))
            it.execSQL("UPDATE meta SET value=? WHERE key='secret'", arrayOf(secret))
        }
    }

    /**
     * secret must be exactly 64 lowercase hex characters. The same venue only refreshes the
     * secret; a different venue is accepted only when the store holds no players, tables or games.
     */
    internal fun adoptAccountSession(venue: String, secret: String) {
        transaction {
            require(runCatching { UUID.fromString(venue) }.isSuccess &&
                secret.matches(Regex("[a-f0-9]{64}")))
            if (venueId != venue) {
                snapshot().run {
                    require(players.isEmpty() && tables.isEmpty() && games.isEmpty()) {
                        "Disconnect the current account before changing accounts."
                    }
                }
            }
            it.execSQL("UPDATE meta SET value=? WHERE key='venue_id'", arrayOf(venue))
            it.execSQL("UPDATE meta SET value=? WHERE key='secret'", arrayOf(secret))
        }
    }

    /**
     * Unlike ingest, which keeps the larger of the old and new cursor, this sets the cursor
     * directly, so it can also move backwards. It also clears the table's pairing marker.
     */
    internal fun pairedHistoryCursor(table: ClubTable, cursor: Long) {
        transaction {
            it.execSQL("UPDATE tables SET cursor=? WHERE id=?", arrayOf(cursor, table.id))
            it.execSQL("DELETE FROM meta WHERE key=?", arrayOf("pair_pending:${table.id}"))
        }
    }

    /**
     * Each call stores a new random token under pair_pending:<id>, replacing any earlier one, so
     * only the latest request stays pending.
     */
    internal fun pairingRequest(table: ClubTable): String = transaction {
        val request = UUID.randomUUID().toString()
        it.execSQL("INSERT OR REPLACE INTO meta(key,value) VALUES(?,?)",
            arrayOf("pair_pending:${table.id}", request))
        request
    }

    /**
     * True while a pairing token is stored for the table, from pairingRequest until
     * pairedHistoryCursor or finishPairing deletes it.
     */
    fun pairingPending(table: ClubTable) = readableDatabase.rawQuery(
        "SELECT 1 FROM meta WHERE key=?", arrayOf("pair_pending:${table.id}")
    ).use { it.moveToFirst() }

    /**
     * importCatalog and pairedHistoryCursor each open a transaction that nests in this one. A
     * reply without players or cursor throws JSONException and rolls back the imported links too.
     */
    internal fun finishPairing(table: ClubTable, reply: JSONObject) {
        transaction {
            val players = reply.getJSONArray("players")
            importCatalog(table, players)
            pairedHistoryCursor(table, reply.getLong("cursor"))
            it.execSQL("DELETE FROM meta WHERE key=?", arrayOf("pair_pending:${table.id}"))
        }
    }

    /**
     * Runs ImportRecoveredCatalogBlock inside transaction, so the imported catalog commits or
     * rolls back as a whole.
     */
    internal fun importRecoveredCatalog(table: ClubTable, rows: JSONArray) {
        transaction(ImportRecoveredCatalogBlock(rows, table, this))
    }

    /**
     * Runs MarkLegacyRecoveryBlock inside transaction, so the recovery marker is written
     * atomically under the store lock.
     */
    internal fun markLegacyRecovery(table: ClubTable) {
        transaction(MarkLegacyRecoveryBlock(table))
    }

    /**
     * True while the recovery_price:<id> marker exists for the table.
     */
    fun recoveredTableNeedsPrice(id: String) = readableDatabase.rawQuery(
        "SELECT 1 FROM meta WHERE key=?", arrayOf("recovery_price:$id")
    ).use { it.moveToFirst() }

    fun recoveryPublicationAllowed() = readableDatabase.rawQuery(
        "SELECT 1 FROM meta WHERE key='recovery_publication_allowed'", null
    ).use { it.moveToFirst() }

    /**
     * When the legacy_recovery marker exists, every recovery_price marker must be gone first, else
     * check throws IllegalStateException and nothing is written. Without that marker, publication
     * is allowed at once.
     */
    fun allowRecoveredPublication() {
        transaction {
            if (it.rawQuery("SELECT 1 FROM meta WHERE key='legacy_recovery'", null).use { c -> c.moveToFirst() }) {
                val unpriced = it.rawQuery("SELECT COUNT(*) FROM meta WHERE key LIKE 'recovery_price:%'", null)
                    .use { c -> c.moveToFirst() && c.getLong(0) > 0L }
                check(!unpriced)
            }
            it.execSQL("INSERT OR REPLACE INTO meta(key,value) VALUES('recovery_publication_allowed','1')")
        }
    }

    /**
     * True when the legacy_recovery meta marker exists.
     */
    fun hasLegacyRecovery() = readableDatabase.rawQuery("SELECT 1 FROM meta WHERE key='legacy_recovery'", null).use { it.moveToFirst() }

    /**
     * One page is stored atomically. A missing player link or table throws and leaves both the
     * games and the cursor unchanged, so the same page can be fetched again. Each match is priced,
     * given a payer and inserted. Only a newly inserted match credits spend and redeems its
     * assigned rewards. The cursor moves last.
     */
    fun ingest(table: ClubTable, page: JSONObject) {
        transaction {
            // Points a member spent on this frame through wallet rewards.
            fun points(database: SQLiteDatabase, table: ClubTable, frame: String, member: Long) =
                database.rawQuery(
                    "SELECT COALESCE(SUM(points_cost),0) FROM rewards WHERE device=? AND frame=? " +
                        "AND member=? AND status IN('assigned','redeemed')",
                    arrayOf(table.device, frame, member.toString())
                ).use { c -> c.moveToFirst(); c.getInt(0) }

            // Reloaded so pricing uses the stored schedule and prices, not the caller's copy.
            val currentTable = table(table.id) ?: error("Table no longer exists.")
            // Maps this device's local player ids to member numbers, as written by saveLinks and
            // importCatalog.
            val ids = buildMap<Long, Long> {
                it.rawQuery("SELECT local_id,member FROM links WHERE device=?", arrayOf(table.device)).use { cursor ->
                    while (cursor.moveToNext()) put(cursor.getLong(0), cursor.getLong(1))
                }
            }
            val matches = page.getJSONArray("matches").objects()
            for (match in matches) {
                val recordId = match.getLong("id")
                // Matching on id or on frame keeps a removed game out, even when the device sends
                // the same frame again under a new id.
                val alreadyRemoved = it.rawQuery(
                    "SELECT 1 FROM games WHERE device=? AND removed_at>0 AND (id=? OR frame=?)",
                    arrayOf(table.device, recordId.toString(), match.getString("frame_id"))
                ).use { cursor -> cursor.moveToFirst() }
                if (alreadyRemoved) continue
                val p1 = ids[match.getLong("player1_id")] ?: error("A historical player is missing. Sync the player directory first.")
                val p2 = ids[match.getLong("player2_id")] ?: error("A historical player is missing. Sync the player directory first.")
                val frame = match.getString("frame_id")
                // A missing mode becomes "quick", which has no "tournament" in it, so such a match
                // counts for loyalty.
                val mode = match.optString("mode", "quick")
                val loyaltyMode = !mode.contains("tournament", ignoreCase = true)
                // The player pair must be two distinct members, or releaseOutgoingRewards throws
                // and the whole page rolls back.
                releaseOutgoingRewards(it, table.device, frame, listOf(p1, p2))
                // A tournament frame earns and spends nothing. Points redemptions are refunded,
                // unless the game is already stored, and plain rewards return to the reserved
                // pool.
                if (!loyaltyMode) {
                    refundWallet(it, table.device, frame)
                    it.execSQL(
                        "UPDATE rewards SET status='reserved',frame='',device='' " +
                            "WHERE device=? AND frame=? AND points_cost=0 AND status='assigned'",
                        arrayOf(table.device, frame)
                    )
                }
                // A player counts as FREE when they hold any assigned or redeemed reward on this
                // frame, whether a points redemption or a plain reward.
                val free1 = loyaltyMode && assignedReward(it, table.device, frame, p1)
                val free2 = loyaltyMode && assignedReward(it, table.device, frame, p2)
                // When someone paid with points, the price and promo frozen in that reward win
                // over the table's price; only the first matching row is read.
                val pointGame = if (loyaltyMode) {
                    it.rawQuery(
                        "SELECT price_cents,promo FROM rewards WHERE device=? AND frame=? AND " +
                            "points_cost>0 AND status IN('assigned','redeemed')",
                        arrayOf(table.device, frame)
                    ).use { c -> if (c.moveToFirst()) c.getLong(0) to (c.getInt(1) == 1) else null }
                } else null
                val startedAt = BusinessDays.startedAt(
                    match.optLong("started_at"), match.getLong("ended_at"), match.optLong("duration_seconds")
                )
                // enqueue stores one frozen price per device. It applies only when its frame
                // matches this match. For example, with a price stored for frame A, a match on
                // frame B is priced by the table's quote at startedAt.
                val frozen = runCatching { JSONObject(meta("frame_price:${table.device}")) }.getOrNull()
                    ?.takeIf { row -> row.optString("frame") == frame }
                val price = frozen?.let {
                    TablePrice(it.getLong("cents"), it.getBoolean("promo"))
                } ?: currentTable.quote(startedAt, preferences())
                // A missing or non-numeric recovery_cutoff gives 0, which turns the cutoff off.
                val cutoff = it.rawQuery("SELECT value FROM meta WHERE key='recovery_cutoff'", null).use { c ->
                    if (c.moveToFirst()) c.getString(0).toLongOrNull() ?: 0L else 0L
                }
                val beforeLoyalty = cutoff > 0L && startedAt <= cutoff
                // The fee comes from the first source that applies: 0 before the recovery cutoff,
                // then the points reward's price, then the frozen or quoted price.
                val appliedFee = if (beforeLoyalty) 0L else pointGame?.first ?: price.cents
                val hasScore = match.optInt("player1_score") != 0 || match.optInt("player2_score") != 0
                val winner = ids[match.optLong("winner_id")] ?: 0L
                // Only a scored, decisive, non-FREE loyalty game has a payer. A draw, an unknown
                // winner or a FREE player leaves payer 0.
                val paidGame = loyaltyMode && hasScore && !free1 && !free2 && !match.optBoolean("is_draw")
                // The loser pays the table fee.
                val payer = when {
                    paidGame && winner == p1 -> p2
                    paidGame && winner == p2 -> p1
                    else -> 0L
                }
                // The names follow the player slots: payerSpend is p1's share and loserSpend is
                // p2's share, and only the paying slot gets the fee. Example: p1 wins a 1500 game,
                // so spent1 is 0 and spent2 is 1500.
                val payerSpend = if (payer == p1) appliedFee else 0L
                val loserSpend = if (payer == p2) appliedFee else 0L
                // A game that started before the cutoff and is not stored yet gets a
                // recovery_charge marker, which snapshot turns into the game's manual-recovery
                // flag.
                if (beforeLoyalty) {
                    val exists = it.rawQuery(
                        "SELECT 1 FROM games WHERE device=? AND id=?",
                        arrayOf(table.device, recordId.toString())
                    ).use { c -> c.moveToFirst() }
                    if (!exists) {
                        it.execSQL(
                            "INSERT OR REPLACE INTO meta(key,value) VALUES(?,'1')",
                            arrayOf("recovery_charge:${table.device}:$recordId")
                        )
                    }
                }

                // credited1 and credited2 start at 0 rather than NULL, so newly stored games never
                // take removalQuote's legacy path. started keeps the raw started_at value, while
                // pricing used the derived startedAt. A conflict returns -1 and skips all the
                // follow-up updates.
                it.insertWithOnConflict("games", null, ContentValues().apply {
                    put("credited1", 0)
                    put("credited2", 0)
                    put("fee_cents", appliedFee)
                    put("spent1", payerSpend); put("spent2", loserSpend)
                    put("promo", if (pointGame?.second ?: price.promo) 1 else 0)
                    put("points1", if (loyaltyMode) points(it, table, frame, p1) else 0)
                    put("points2", if (loyaltyMode) points(it, table, frame, p2) else 0)
                    put("payer", payer)
                    put("device", table.device); put("id", recordId); put("table_id", table.id)
                    put("frame", frame); put("p1", p1); put("p2", p2)
                    put("score1", match.optInt("player1_score")); put("score2", match.optInt("player2_score"))
                    put("winner", winner)
                    put("draw", if (match.optBoolean("is_draw")) 1 else 0)
                    put("break1", match.optInt("break1")); put("break2", match.optInt("break2"))
                    put("started", match.getLong("started_at")); put("ended", match.getLong("ended_at"))
                    put("duration", match.optLong("duration_seconds")); put("free1", if (free1) 1 else 0)
                    put("free2", if (free2) 1 else 0); put("mode", match.optString("mode", "quick_match"))
                    put("size", match.optString("table_size", "12ft"))
                }, SQLiteDatabase.CONFLICT_IGNORE)
                    .also { inserted ->
                        if (inserted != -1L) {
                            val endedAt = match.getLong("ended_at")
                            // Credit needs a loyalty game with a score, loyalty switched on at the
                            // game's end, and an end at or after points_since. The non-paying
                            // player's amount is 0, so credit leaves that member untouched and
                            // returns 0.
                            if (loyaltyMode && hasScore && loyaltyEnabledAt(endedAt) &&
                                endedAt >= meta("points_since").toLong()) {
                                val credit1 = credit(it, p1, payerSpend, endedAt)
                                val credit2 = credit(it, p2, loserSpend, endedAt)
                                it.execSQL(
                                    "UPDATE games SET credited1=?,credited2=?,credit_cycle1=?,credit_cycle2=? " +
                                        "WHERE device=? AND id=?",
                                    arrayOf(payerSpend, loserSpend, credit1, credit2, table.device, recordId)
                                )
                            }
                            // Once the game is stored, the frame's assigned rewards become
                            // redeemed. refundWallet and returnUnusedReward match only assigned
                            // rows, so these rewards are no longer returned.
                            it.execSQL(
                                "UPDATE rewards SET status='redeemed' WHERE device=? AND frame=? AND status='assigned'",
                                arrayOf(table.device, frame)
                            )
                            // A player left with no spend and no assigned points reward loses
                            // their cycle, so their next credit starts a new one.
                            it.execSQL("UPDATE members SET cycle_started=0 WHERE number IN (?,?) AND spend_cents=0 AND " +
                                "NOT EXISTS(SELECT 1 FROM rewards WHERE member=members.number AND points_cost>0 AND status='assigned')", arrayOf(p1, p2))
                        }
                    }
            }
            // MAX keeps the cursor from moving back when an older page is ingested again.
            it.execSQL("UPDATE tables SET cursor=MAX(cursor,?) WHERE id=?", arrayOf(page.getLong("cursor"), table.id))
        }
    }

    /**
     * True when the member holds any assigned or redeemed reward on this frame, with or without
     * points.
     */
    private fun assignedReward(db: SQLiteDatabase, device: String, frame: String, member: Long) =
        db.rawQuery("SELECT id FROM rewards WHERE member=? AND device=? AND frame=? AND status IN('assigned','redeemed')",
            arrayOf(member.toString(), device, frame)).use { it.moveToFirst() }

    /**
     * Throws IllegalArgumentException unless the list holds exactly two different members. Points
     * redemptions of anyone else on the frame are refunded through refundWallet, which keeps the
     * two players' own. Plain rewards of anyone else go back to the reserved pool.
     */
    internal fun releaseOutgoingRewards(
        db: SQLiteDatabase,
        device: String,
        frame: String,
        members: List<Long>
    ) {
        require(members.size == 2 && members[0] != members[1])
        // Rewards held on this frame by players who are not in it are returned.
        refundWallet(db, device, frame, members)
        db.execSQL(
            "UPDATE rewards SET status='reserved',frame='',device='' " +
                "WHERE device=? AND frame=? AND member NOT IN(?,?) AND " +
                "points_cost=0 AND status IN('assigned','redeemed')",
            arrayOf(device, frame, members[0], members[1])
        )
    }

    /**
     * An amount of 0 or less returns 0 without touching the member, so the non-paying player keeps
     * their balance. The member row must exist; reading an empty cursor throws.
     * SpendingLoyalty.credit returns the new cents and cycle start.
     */
    internal fun credit(db: SQLiteDatabase, member: Long, amount: Long, time: Long): Long {
        if (amount <= 0L) return 0L
        val row = db.rawQuery(
            "SELECT spend_cents,cycle_started FROM members WHERE number=?",
            arrayOf(member.toString())
        ).use { cursor -> cursor.moveToFirst(); cursor.getLong(0) to cursor.getLong(1) }
        val balance = SpendingLoyalty.credit(row.first, row.second, amount, time, preferences().expiryDays)
        // When the new cycle starts before the stored one, games and current-epoch points rewards
        // tied to the old cycle move to the new start. Reward expiry can only move earlier.
        // Example: with a stored cycle of 1000 and balance.started of 900, games whose
        // credit_cycle1 is 1000 and whose p1 is this member become 900.
        if (row.second > 0L && balance.started < row.second) {
            for (index in 1..2) db.execSQL(
                "UPDATE games SET credit_cycle$index=? WHERE p$index=? AND credit_cycle$index=? AND ended>=?",
                arrayOf(balance.started, member, row.second, meta("points_since").toLong())
            )
            db.execSQL(
                "UPDATE rewards SET wallet_cycle=?,expires_at=MIN(expires_at,?) " +
                    "WHERE member=? AND wallet_cycle=? AND points_cost>0 AND reset_epoch=?",
                arrayOf(
                    balance.started, SpendingLoyalty.deadline(balance.started, preferences().expiryDays),
                    member, row.second, meta("wallet_epoch").toLong()
                )
            )
        }
        // stamps is kept as whole points of the new balance. last_paid never moves backwards. The
        // returned cycle start is recorded on the game by ingest.
        db.execSQL(
            "UPDATE members SET stamps=?,spend_cents=?,cycle_started=?,last_paid=MAX(last_paid,?) WHERE number=?",
            arrayOf(balance.cents / SpendingLoyalty.CENTS_PER_POINT, balance.cents, balance.started, time, member)
        )
        return balance.started
    }

    /**
     * Replays the loyalty change log in its stored order, starting from enabled. Each entry whose
     * time is at or before the given time sets the state. Example: with [{at 100, off}, {at 200,
     * on}], time 150 gives off, while 250 and 50 give on. Entries are not sorted, so a later array
     * entry wins even if its time is earlier.
     */
    internal fun loyaltyEnabledAt(time: Long): Boolean {
        if (!loyaltyAllowed()) return false
        var enabled = true
        val changes = JSONArray(meta("loyalty_changes"))
        for (i in 0 until changes.length()) {
            val change = changes.getJSONObject(i)
            if (change.getLong("at") <= time) enabled = change.getBoolean("enabled")
        }
        return enabled
    }

    /**
     * Runs SetLoyaltyRule inside transaction, so the rule change commits atomically under the
     * store lock.
     */
    fun setLoyaltyRule(days: Int, enabled: Boolean, now: Long = System.currentTimeMillis()) {
        transaction(SetLoyaltyRule(days, this, enabled, now))
    }

    /**
     * Runs SetLoyaltyExpiry inside transaction, so the expiry change commits atomically under the
     * store lock.
     */
    fun setLoyaltyExpiry(days: Int) {
        transaction(SetLoyaltyExpiry(days, this))
    }

    /**
     * After the password check: games tied to a cycle get their credit zeroed, so later removals
     * or price changes withdraw nothing. Reserved points rewards of the current epoch are
     * cancelled. The epoch goes up, so refundWallet returns no points from older rewards. All
     * balances reset, and points_since moves to now, so earlier games can never credit again.
     */
    fun resetLoyalty(password: String, now: Long = System.currentTimeMillis()) {
        transaction {
            require(LocalClubAccess.matches(password)) { "Incorrect admin password." }
            for (index in 1..2) it.execSQL(
                "UPDATE games SET credited$index=0 WHERE credit_cycle$index>0"
            )
            it.execSQL("UPDATE rewards SET status='cancelled' WHERE reset_epoch=? AND points_cost>0 AND status='reserved'",
                arrayOf(meta("wallet_epoch").toLong()))
            val epoch = meta("wallet_epoch").toLong() + 1L
            it.execSQL("UPDATE meta SET value=? WHERE key='wallet_epoch'", arrayOf(epoch.toString()))
            it.execSQL("UPDATE members SET stamps=0,spend_cents=0,cycle_started=0,last_paid=?",
                arrayOf(now))
            it.execSQL("UPDATE meta SET value=? WHERE key='points_since'", arrayOf(now.toString()))
        }
    }

    /**
     * Checks the stored game against the caller's copy and refuses irregular or unscored games,
     * and games of the same table and frame that still have a pending command. legacyEarners may
     * name only this game's players, and only for a FREE game without recorded credits. For each
     * player it returns their balance, the credit that would be withdrawn, the cents of unexpired
     * points redeemed on this frame, and the earliest cycle involved.
     */
    internal fun removalQuote(expected: ClubGame, legacyEarners: Set<Long>, now: Long): GameRemovalQuote {
        val snapshot = snapshot(now)
        val remote = snapshot.games.firstOrNull {
            it.device == expected.device && it.id == expected.id
        }
        require(remote != null && remote.frame == expected.frame && remote.tableId == expected.tableId &&
            remote.p1 == expected.p1 && remote.p2 == expected.p2) {
            "This history record changed. Open it again."
        }
        require(remote.isRegular && (remote.score1 != 0 || remote.score2 != 0)) {
            "Only completed regular games can be removed from History."
        }
        pending().forEach {
            require(it.tableId != remote.tableId || it.frame != remote.frame) {
                "Wait for this game's pending table command before removing it."
            }
        }
        // A FREE game without recorded credits needs the original earners chosen by hand.
        val legacyFree = remote.isFree && (remote.credited1 == null || remote.credited2 == null)
        require(legacyEarners.all { it in setOf(remote.p1, remote.p2) } &&
            (legacyFree || legacyEarners.isEmpty())) { "Invalid original-points selection." }

        val epoch = meta("wallet_epoch").toLong()
        val pointsSince = meta("points_since").toLong()
        val balances = listOf(remote.p1, remote.p2).mapIndexed { index, member ->
            val player = snapshot.players.first { it.number == member }
            val playerCredit = if (index == 0) remote.credited1 else remote.credited2
            // A game's own credit cycle wins. Otherwise the player's current cycle is used, but
            // only if it began at or before the game ended; else the cycle is 0 and no credit
            // counts.
            val cycle = (if (index == 0) remote.creditCycle1 else remote.creditCycle2)
                .takeIf { it > 0L } ?: // Games without a recorded credit cycle fall back to the
                // player's current cycle when it began before the game ended.
                player.cycleStarted.takeIf { it > 0L && it <= remote.ended }
                ?: 0L
            // Credit counts only for a game that ended at or after points_since, with a known
            // cycle that has not passed its deadline.
            val credit = if (remote.ended >= pointsSince && cycle > 0L &&
                now < SpendingLoyalty.deadline(cycle, snapshot.preferences.expiryDays)
            ) {
                // The recorded credit wins. For a legacy FREE game, a player chosen in
                // legacyEarners counts the game's fee, or 0 when the fee is NULL.
                playerCredit ?: if (member in legacyEarners) remote.feeCents ?: 0L else 0L
            } else 0L
            // Only redeemed points rewards on this frame count, and only those of the current
            // epoch that expire after now.
            val rewards = snapshot.rewards.filter {
                it.device == remote.device && it.frame == remote.frame && it.member == member &&
                    it.status == "redeemed" && it.points > 0 && it.resetEpoch == epoch &&
                    now < minOf(it.expiresAt, SpendingLoyalty.deadline(it.cycleStarted, snapshot.preferences.expiryDays))
            }
            val points = rewards.sumOf { it.points * SpendingLoyalty.CENTS_PER_POINT }
            // Zero cycles are dropped, and the earliest remaining one is reported; with none left
            // it is 0.
            val sourceCycle = (listOf(player.cycleStarted) + rewards.map { it.cycleStarted }).filter { it > 0L }
            GameRemovalBalance(member, player.spendCents, credit, points, sourceCycle.minOrNull() ?: 0L)
        }
        return GameRemovalQuote(remote, balances, legacyFree)
    }

    /**
     * Runs inside a transaction because snapshot writes expired balances before the quote is
     * built.
     */
    fun gameRemovalQuote(
        expected: ClubGame,
        legacyEarners: Set<Long> = emptySet(),
        now: Long = System.currentTimeMillis()
    ): GameRemovalQuote = transaction { removalQuote(expected, legacyEarners, now) }

    /**
     * Runs RemoveGameWrite inside transaction, so the removal commits or rolls back as a whole.
     */
    fun removeGame(
        expected: ClubGame,
        password: String,
        legacyEarners: Set<Long> = emptySet(),
        now: Long = System.currentTimeMillis()
    ) {
        transaction(RemoveGameWrite(password, this, expected, legacyEarners, now))
    }

    /**
     * Refused when loyalty is off through the hook or the settings, when the stored game differs
     * from the caller's copy, and when the game is irregular, unscored, already FREE, or has a
     * NULL or zero fee. The cost comes from SpendingLoyalty.redemptionCost of the saved fee. Each
     * player's balance carries whether they are unarchived.
     */
    private fun historyQuote(expected: ClubGame, now: Long): HistoryPointsQuote {
        require(loyaltyAllowed() && preferences().loyaltyEnabled) { "Loyalty is disabled in Club settings." }
        val snapshot = snapshot(now)
        val remote = snapshot.games.firstOrNull {
            it.device == expected.device && it.id == expected.id
        }
        require(remote != null && remote.frame == expected.frame && remote.tableId == expected.tableId &&
            remote.p1 == expected.p1 && remote.p2 == expected.p2) {
            "This history record changed. Open it again."
        }
        require(remote.isRegular && (remote.score1 != 0 || remote.score2 != 0)) {
            "Only completed regular games can use points from History."
        }
        require(!remote.isFree) { "This game is already FREE. No more points will be deducted." }
        val fee = remote.feeCents ?: error("This game has no saved fee. It cannot be paid with points.")
        require(fee > 0L) { "This game already has a zero fee." }
        return HistoryPointsQuote(remote, SpendingLoyalty.redemptionCost(fee), listOf(remote.p1, remote.p2).map { id ->
            val member = snapshot.players.firstOrNull { it.number == id } ?: error("Player no longer exists.")
            HistoryPointBalance(id, member.spendCents, member.cycleStarted, !member.archived)
        })
    }

    /**
     * Runs inside a transaction because snapshot writes expired balances first.
     */
    fun historyPointsQuote(expected: ClubGame, now: Long = System.currentTimeMillis()): HistoryPointsQuote =
        transaction { historyQuote(expected, now) }

    /**
     * The password is checked before any transaction starts, so a wrong password writes nothing.
     */
    fun adjustGamePrice(
        expected: ClubGame,
        cents: Long,
        password: String,
        now: Long = System.currentTimeMillis()
    ) {
        require(LocalClubAccess.matches(password)) { "Incorrect admin password." }
        changeGameCharge(expected, cents, now)
    }

    /**
     * Runs ApplyWebsiteCharge inside transaction and returns its result, which may be null.
     */
    internal fun applyWebsiteCharge(request: JSONObject, now: Long = System.currentTimeMillis()): Long? =
        transaction(ApplyWebsiteCharge(request, this, now))

    /**
     * cents must not be negative, and the game must not be FREE. The caller's copy must still
     * equal the stored game.
     */
    internal fun changeGameCharge(expected: ClubGame, cents: Long, now: Long) {
        transaction {
            require(cents >= 0L)
            require(!expected.isFree)
            val snapshot = snapshot(now)
            require(expected == snapshot.games.firstOrNull {
                it.device == expected.device && it.id == expected.id
            }) { "This history record changed. Open it again." }
            // Credit already given for the old charge is withdrawn from the cycle it went to.
            listOf(
                Triple(expected.p1, expected.credited1 ?: 0L, expected.creditCycle1),
                Triple(expected.p2, expected.credited2 ?: 0L, expected.creditCycle2)
            ).forEach { (member, credited, cycle) ->
                if (credited <= 0L || cycle <= 0L) return@forEach
                it.execSQL(
                    "UPDATE members SET spend_cents=MAX(0,spend_cents-?),stamps=MAX(0,spend_cents-?)/1000 " +
                        "WHERE number=? AND cycle_started=?",
                    arrayOf(credited, credited, member, cycle)
                )
            }
            // The whole new fee is charged to p1 as payer, and no new credit is given.
            // original_fee keeps the first fee across adjustments: 1500 adjusted to 1000 stores
            // 1500, and a later change back to 1500 stores NULL.
            val values = ContentValues().apply {
                val original = expected.originalFeeCents ?: expected.feeCents
                put("credited1", 0L); put("credited2", 0L); put("adjusted_at", now)
                put("fee_cents", cents); put("spent1", cents); put("spent2", 0L)
                put("points1", 0L); put("points2", 0L); put("payer", expected.p1)
                put("original_fee", if (original == cents) null else original)
            }
            check(it.update("games", values, "device=? AND id=?",
                arrayOf(expected.device, expected.id.toString())) == 1)
        }
    }

    /**
     * The quote is rebuilt inside the transaction, so balances and the game are checked as they
     * are now.
     */
    fun redeemHistory(expected: ClubGame, member: Long, now: Long = System.currentTimeMillis()) {
        transaction {
            val quote = historyQuote(expected, now)
            val game = quote.game
            require(member in listOf(game.p1, game.p2)) { "Choose one of this game's two players." }
            require(quote.canPay(member)) { "Not enough unexpired points for this game." }
            require(expected.feeCents == game.feeCents) { "This history record changed. Open it again." }
            val balance = quote.balances.first { it.member == member }
            // The points' cents come off the member's available balance, and stamps follow the new
            // whole points.
            val nextCents = balance.available - quote.cost * SpendingLoyalty.CENTS_PER_POINT
            it.execSQL("UPDATE members SET spend_cents=?,stamps=? WHERE number=?", arrayOf(nextCents, nextCents / SpendingLoyalty.CENTS_PER_POINT, member))
            it.execSQL(
                "INSERT INTO rewards(id,member,status,frame,device,earned,points_cost,price_cents,wallet_cycle,expires_at,promo,reset_epoch) " +
                    "VALUES(?,?,'redeemed',?,?,?,?,?,?,?,?,?)",
                arrayOf(
                    UUID.randomUUID().toString(), member, game.frame, game.device, now, quote.cost,
                    game.feeCents, balance.cycle, SpendingLoyalty.deadline(balance.cycle, preferences().expiryDays),
                    if (game.promo) 1 else 0, meta("wallet_epoch").toLong()
                )
            )
            // The paying player becomes FREE and the game keeps no payer or spend. The free1=0 AND
            // free2=0 guard makes a second redemption of the same game fail the check and roll
            // back.
            val columns = ContentValues().apply {
                put("free1", if (member == game.p1) 1 else 0)
                put("free2", if (member == game.p2) 1 else 0)
                put("points1", if (member == game.p1) quote.cost else 0)
                put("points2", if (member == game.p2) quote.cost else 0)
                put("spent1", 0); put("spent2", 0); put("payer", 0)
            }
            check(it.update("games", columns, "device=? AND id=? AND free1=0 AND free2=0",
                arrayOf(game.device, game.id.toString())) == 1) { "This history record changed. Open it again." }
            it.execSQL(
                "UPDATE members SET cycle_started=0 WHERE number IN (?,?) AND spend_cents=0 AND " +
                    "NOT EXISTS(SELECT 1 FROM rewards WHERE member=members.number AND points_cost>0 AND status='assigned')",
                arrayOf(game.p1, game.p2)
            )
        }
    }

    /**
     * Does nothing once a game for this frame is stored, so points spent on a recorded game stay
     * spent. Otherwise it expires balances first, then refunds every assigned points reward on the
     * frame held by members outside keepMembers.
     */
    internal fun refundWallet(
        db: SQLiteDatabase,
        device: String,
        frame: String,
        keepMembers: List<Long> = emptyList(),
        now: Long = System.currentTimeMillis()
    ) {
        val recorded = db.rawQuery(
            "SELECT 1 FROM games WHERE device=? AND frame=?", arrayOf(device, frame)
        ).use { it.moveToFirst() }
        if (recorded) return
        expirePoints(db, now)
        val rewards = db.rawQuery(
            "SELECT * FROM rewards WHERE device=? AND frame=? AND points_cost>0 AND status='assigned'",
            arrayOf(device, frame)
        ).use { c -> buildList { while (c.moveToNext()) add(reward(c)) } }
        // The status guard on the update lets each reward be refunded once. A reward from an older
        // epoch, or past its expiry or cycle deadline, is still marked refunded, but its points
        // are not returned.
        rewards.filter { it.member !in keepMembers }.forEach { reward ->
            val refunded = db.update("rewards", ContentValues().apply {
                put("status", "refunded")
            }, "id=? AND status='assigned'", arrayOf(reward.id))
            if (refunded != 1) return@forEach
            // Points of an earlier wallet epoch or an expired cycle are not given back.
            if (reward.resetEpoch != meta("wallet_epoch").toLong() ||
                now >= minOf(
                    reward.expiresAt,
                    SpendingLoyalty.deadline(reward.cycleStarted, preferences().expiryDays)
                )) return@forEach
            val balance = db.rawQuery(
                "SELECT spend_cents,cycle_started FROM members WHERE number=?",
                arrayOf(reward.member.toString())
            ).use { if (it.moveToFirst()) it.getLong(0) to it.getLong(1) else error("Check failed.") }
            // The member's cycle becomes the reward's cycle when the member has none, else the
            // earlier of the two. Example: a member cycle of 700 and a reward cycle of 500 give
            // 500.
            val cents = SpendingLoyalty.addAmounts(balance.first, reward.points * SpendingLoyalty.CENTS_PER_POINT)
            val cycle = if (balance.second == 0L) reward.cycleStarted else minOf(balance.second, reward.cycleStarted)
            db.execSQL(
                "UPDATE members SET spend_cents=?,stamps=?,cycle_started=? WHERE number=?",
                arrayOf(cents, cents / SpendingLoyalty.CENTS_PER_POINT, cycle, reward.member)
            )
        }
    }

    /**
     * Runs SaveTablePricing inside transaction, so the table's price change commits atomically
     * under the store lock.
     */
    fun saveTablePricing(
        id: String, regular: Long, promo: Long?, enabled: Boolean,
        schedule: PromoSchedule? = null
    ) {
        transaction(SaveTablePricing(id, regular, promo, enabled, schedule, this))
    }

    /**
     * Reserving adds a plain reward with no frame or device, and points_cost keeps its default 0.
     * Unreserving cancels the member's newest reserved row by earned, then by rowid, and does
     * nothing when none exists.
     */
    fun reserveReward(member: Long, reserve: Boolean) {
        transaction {
            val now = System.currentTimeMillis()
            expirePoints(it, now)
            if (reserve) {
                it.execSQL(
                    "INSERT INTO rewards(id,member,status,earned,reset_epoch) VALUES(?,?,'reserved',?,?)",
                    arrayOf(UUID.randomUUID().toString(), member, now, meta("wallet_epoch").toLong())
                )
            } else {
                it.execSQL("UPDATE rewards SET status='cancelled' WHERE id=(SELECT id FROM rewards " +
                    "WHERE member=? AND status='reserved' ORDER BY earned DESC,rowid DESC LIMIT 1)",
                    arrayOf(member))
            }
        }
    }

    /**
     * The fee is expectedFee when given, else the quote at pricingAt, while the promo flag always
     * comes from the quote. A redemption takes the points from the balance at once and records an
     * assigned reward with the frozen fee, cycle and deadline. ingest redeems that reward once the
     * game arrives, and refundWallet returns it otherwise.
     */
    fun enqueue(
        table: ClubTable,
        frame: String,
        path: String,
        body: JSONObject,
        members: List<Long> = emptyList(),
        redeemMember: Long? = null,
        expectedFee: Long? = null,
        now: Long = System.currentTimeMillis(),
        pricingAt: Long = now
    ) {
        transaction {
            expirePoints(it, now)
            val quote = table.quote(pricingAt, preferences())
            val promo = quote.promo
            val fee = expectedFee ?: quote.cents
            body.put("admin_fee_cents", fee)
            body.put("fee_cents", fee)
            if (redeemMember != null) {
                require(fee > 0L) { "This table is FREE. No fee was charged, so no points were deducted." }
                // check throws IllegalStateException for an unknown member. balance.third is true
                // only for an unarchived member.
                val balance = it.rawQuery(
                    "SELECT spend_cents,cycle_started,archived FROM members WHERE number=?",
                    arrayOf(redeemMember.toString())
                ).use { c -> check(c.moveToFirst()); Triple(c.getLong(0), c.getLong(1), c.getLong(2) == 0L) }
                val cost = SpendingLoyalty.redemptionCost(fee)
                // Example: a balance of 20000 cents and a cost of c points leave 20000 − c ×
                // CENTS_PER_POINT; a negative result is refused.
                val remaining = balance.first - cost * SpendingLoyalty.CENTS_PER_POINT
                require(balance.third && remaining >= 0L) { "Not enough unexpired points for this game." }
                it.execSQL("UPDATE members SET spend_cents=?,stamps=? WHERE number=?",
                    arrayOf(remaining, remaining / SpendingLoyalty.CENTS_PER_POINT, redeemMember))
                body.put("points_to_deduct", cost)
                it.execSQL("INSERT INTO rewards(id,member,status,frame,device,earned,points_cost,price_cents,wallet_cycle,expires_at,promo,reset_epoch) VALUES(?,?,'assigned',?,?,?,?,?,?,?,?,?)",
                    arrayOf(
                        UUID.randomUUID().toString(), redeemMember, frame, table.device, now, cost,
                        fee, balance.second, SpendingLoyalty.deadline(balance.second, preferences().expiryDays),
                        if (promo) 1 else 0, meta("wallet_epoch").toLong()
                    ))
            }
            // The price quoted now is the one recorded when the game comes back from the table.
            it.execSQL(
                "INSERT OR REPLACE INTO meta(key,value) VALUES(?,?)",
                arrayOf("frame_price:${table.device}", JSONObject().put("frame", frame).put("cents", fee).put("promo", promo).toString())
            )
            // Each listed member gets their oldest unassigned reserved reward placed on this
            // frame; a member with none gets nothing.
            members.forEach { member ->
                it.execSQL("UPDATE rewards SET frame=?,device=?,status='assigned' WHERE rowid=(SELECT rowid FROM rewards " +
                    "WHERE member=? AND frame='' AND status='reserved' ORDER BY earned ASC LIMIT 1)",
                    arrayOf(frame, table.device, member))
            }
            // REPLACE keeps one pending command per table, so this overwrites any earlier one.
            it.execSQL("REPLACE INTO pending VALUES(?,?,?,?)", arrayOf(table.id, frame, path, body.toString()))
        }
    }

    /**
     * Runs CommandDone inside transaction, so settling the command commits atomically under the
     * store lock.
     */
    fun commandDone(table: ClubTable, command: PendingCommand, cancelled: Boolean = false, rejected: Boolean = false) {
        transaction(CommandDone(rejected, command, this, table, cancelled))
    }

    /**
     * Points redemptions on the frame are refunded unless a game for it is stored. Plain assigned
     * rewards go back to the reserved pool in either case.
     */
    fun returnUnusedReward(device: String, frame: String, now: Long = System.currentTimeMillis()) {
        transaction {
            refundWallet(it, device, frame, now = now)
            it.execSQL("UPDATE rewards SET status='reserved',frame='',device='' " +
                "WHERE device=? AND frame=? AND status='assigned' AND points_cost=0", arrayOf(device, frame))
        }
    }

    /**
     * Lists pending commands in no particular order.
     */
    @Synchronized fun pending(): List<PendingCommand> = readableDatabase.rawQuery("SELECT * FROM pending", null).use { c -> buildList {
        while (c.moveToNext()) add(PendingCommand(c.s("table_id"), c.s("frame"), c.s("path"), c.s("payload")))
    } }

    /**
     * Runs RecordTableActivityWrite inside transaction and returns its result.
     */
    fun recordTableActivity(expected: ClubTable, state: TableState, now: Long = System.currentTimeMillis()): Boolean = transaction(RecordTableActivityWrite(state, this, expected, now))

    /**
     * Uses the writable database because expirePoints writes first. When called outside a
     * transaction, that write commits on its own. Tables come out in rowid order, and games newest
     * end first, without removed games unless includeRemoved is set.
     */
    @Synchronized fun snapshot(now: Long = System.currentTimeMillis(), includeRemoved: Boolean = false): ClubSnapshot = writableDatabase.run {
        expirePoints(this, now)
        val dir = directory()
        val tables = rawQuery("SELECT * FROM tables ORDER BY rowid", null).use { c -> buildList { while (c.moveToNext()) add(
                ClubTable(c.s("id"), c.s("name"), c.s("device"), c.s("host"),
                    c.l("port").toInt(), c.s("code"),
                    c.l("cursor"), c.nullableLong("regular_price"), c.nullableLong("promo_price"),
                    c.l("promo_enabled") == 1L, c.schedule()))
        } }
        // Removed tables are split out here and kept apart in the snapshot.
        val editableTables = tables.filter { !isTableRemoved(it.id) }
        val removedTables = tables.filter { isTableRemoved(it.id) }
        val removedWhere = if (includeRemoved) "" else "WHERE removed_at=0 "
        // Games charged before the recovery cutoff are flagged.
        val manualRecoveryKeys = rawQuery(
            "SELECT key FROM meta WHERE key LIKE 'recovery_charge:%'", null
        ).use { c -> buildSet { while (c.moveToNext()) add(c.getString(0).removePrefix("recovery_charge:")) } }
        val games = rawQuery("SELECT * FROM games ${removedWhere}ORDER BY ended DESC", null).use { c -> buildList { while (c.moveToNext()) {
            val deviceId = c.s("device"); val gameId = c.l("id")
            add(
            ClubGame(deviceId, gameId, c.s("table_id"),
                c.s("frame"), c.l("p1"), c.l("p2"), c.l("score1").toInt(),
                c.l("score2").toInt(), c.l("winner"), c.l("draw") == 1L,
                c.l("break1").toInt(), c.l("break2").toInt(), c.l("started"),
                c.l("ended"), c.l("duration"), c.l("free1") == 1L,
                c.l("free2") == 1L, c.s("mode"), c.s("size"),
                c.nullableLong("fee_cents"), c.l("spent1"), c.l("spent2"),
                c.l("promo") == 1L, c.l("points1").toInt(),
                c.l("points2").toInt(), c.l("payer"), c.l("removed_at"),
                c.nullableLong("credited1"),
                c.nullableLong("credited2"),
                c.l("credit_cycle1"),
                c.l("credit_cycle2"),
                c.l("adjusted_at"),
                c.nullableLong("original_fee"),
                "$deviceId:$gameId" in manualRecoveryKeys
            )) } } }
        val rewards = rawQuery("SELECT * FROM rewards ORDER BY earned", null).use { c -> buildList { while (c.moveToNext()) add(reward(c)) } }
        // A table whose web_activity value is missing or cannot be parsed is left out of the list.
        val webActivity = editableTables.mapNotNull { table ->
            runCatching {
                val value = JSONObject(meta("web_activity:${table.id}"))
                WebTableActivity(table.id, value.getBoolean("running"), value.getLong("changedAt"))
            }.getOrNull()
        }
        // ensurePreferences always seeds this key, so the JSON parse finds an object.
        val baseline = JSONObject(meta("break_notice_baseline")).let { obj ->
            obj.keys().asSequence().associateWith(obj::getLong)
        }
        val acknowledged = JSONArray(meta("break_notice_hidden"))
            .let { json -> (0 until json.length()).map(json::getString).toSet() }
        val notices = currentBreakRecords(games, baseline, acknowledged)
        val dismissedHeaders = JSONArray(meta("break_header_hidden"))
            .let { json -> (0 until json.length()).map(json::getString).toSet() }
        ClubSnapshot(
            dir, editableTables, games, rewards,
            meta("target").toInt(), meta("created_at").toLong(), preferences(), webActivity, notices,
            dismissedHeaders,
            clubTournaments(), hasLegacyRecovery(), recoveryPublicationAllowed(), removedTables
        )
    }

    /**
     * Newest tournament first. The data column holds the tournament's raw JSON.
     */
    @Synchronized fun clubTournaments(): List<ClubTournament> = readableDatabase.rawQuery(
        "SELECT id,data FROM club_tournaments ORDER BY id DESC", null
    ).use { cursor -> buildList { while (cursor.moveToNext()) add(
        ClubTournament(cursor.getLong(0), cursor.getString(1))
    ) } }

    /**
     * Throws IllegalStateException when no tournament has this id.
     */
    internal fun clubTournament(id: Long) = clubTournaments().firstOrNull { it.id == id }?.detail()
        ?: error("Tournament no longer exists.")

    /**
     * The revision always rises, even if the clock goes back or two writes fall in the same
     * millisecond. Example: an old revision of 5000 with a clock at 4000 gives 5001. detail is
     * changed in place, so callers see the new revision, and the update must hit exactly one row.
     */
    internal fun writeTournament(db: SQLiteDatabase, id: Long, detail: JSONObject) {
        detail.put("revision", maxOf(System.currentTimeMillis(), detail.optLong("revision") + 1L))
        check(db.update("club_tournaments", ContentValues().apply {
            put("data", detail.toString())
        }, "id=?", arrayOf(id.toString())) == 1)
    }

    /**
     * Runs SaveClubTournament inside transaction and returns its result, which may be null.
     */
    fun saveClubTournament(
        id: Long?, revision: Long?, name: String, members: List<Long>,
        sets: Int, finalSets: Int
    ): Long? = transaction(SaveClubTournament(name, members, sets, finalSets, this, id, revision))

    /**
     * The match must be playable and have no winner. A match already on another table is refused.
     * Across all tournaments, a table may hold only one unfinished match besides this one. The
     * match is then marked assigning and no longer editable. The returned JSON is the stored
     * tournament with its new revision.
     */
    fun reserveClubMatch(id: Long, matchId: Long, tableId: String): JSONObject = transaction {
        require(table(tableId) != null) { "Table no longer exists." }
        val tournament = clubTournament(id)
        val row = tournament.getJSONArray("matches").objects().firstOrNull { it.getLong("id") == matchId }
            ?: error("Match no longer exists.")
        require(row.optBoolean("can_play") && row.optLong("winner_number") == 0L) {
            "Select a playable match in the current round."
        }
        val assigned = row.optString("table_id").ifBlank { tableId }
        require(assigned == tableId) { "This match is already assigned to another table. Finish it there first." }
        val duplicate = clubTournaments().any { other ->
            other.detail().getJSONArray("matches").objects().any {
                it.optString("table_id") == tableId && it.optLong("winner_number") == 0L &&
                    (other.id != id || it.getLong("id") != matchId)
            }
        }
        require(!duplicate) { "This table already has an assigned tournament match." }
        row.put("table_id", tableId).put("state", "assigning").put("can_edit", false)
        writeTournament(it, id, tournament)
        tournament
    }

    /**
     * The round's matches are taken in bracket order, and match i gets members[2i] and
     * members[2i+1]. Example: matches (a,b) and (c,d) with members [a,c,b,d] become a v c and b v
     * d. members must be exactly the round's current players, all of them assigned. Only editable
     * matches may change. The tournament is written even when no pairing changed.
     */
    fun arrangeClubRound(id: Long, revision: Long, round: Int, members: List<Long>) {
        transaction {
            val tournament = clubTournament(id)
            require(tournament.getLong("revision") == revision) { "The bracket changed. Open it again." }
            val existing = tournament.getJSONArray("matches").objects()
                .filter { it.getInt("round_number") == round }.sortedBy { it.getInt("bracket_position") }
            val current = existing.flatMap { listOf(it.optLong("player1_number"), it.optLong("player2_number")) }
            require(existing.isNotEmpty() && current.all { it > 0L } && members.size == current.size &&
                members.toSet() == current.toSet() && members.distinct().size == members.size) {
                "Keep every qualified player exactly once in this round."
            }
            val names = directory().associateBy { it.number }
            existing.forEachIndexed { index, match ->
                val home = members[index * 2]; val away = members[index * 2 + 1]
                val changed = match.getLong("player1_number") != home || match.getLong("player2_number") != away
                require(!changed || match.optBoolean("can_edit")) {
                    "Started and completed matches keep their players and results."
                }
                if (changed) {
                    match.put("player1_number", home).put("player1_name", names[home]?.name ?: "")
                        .put("player2_number", away).put("player2_name", names[away]?.name ?: "")
                }
            }
            writeTournament(it, id, tournament)
        }
    }

    /**
     * Only an assignment still marked assigning on this table is undone. A match started elsewhere
     * is left alone, and a missing match id throws NoSuchElementException.
     */
    fun releaseClubMatch(id: Long, matchId: Long, tableId: String) {
        transaction {
            val tournament = clubTournament(id)
            val row = tournament.getJSONArray("matches").objects().first { it.getLong("id") == matchId }
            if (row.optString("table_id") == tableId && row.optString("state") == "assigning") {
                row.remove("table_id")
                ClubTournamentRules.advance(tournament, directory())
                writeTournament(it, id, tournament)
            }
        }
    }

    /**
     * For each unfinished local match on this table, the remote match with the same round and
     * bracket position supplies frames, state and remote ids. Player numbers must agree. A remote
     * total below the local one skips that match. A completed match needs a side at frames_to_win:
     * with 3 to win, 3-1 makes player 1 the winner, while 2-2 throws and rolls back the whole
     * merge. It is written and returns true only when some JSON text changed.
     */
    fun mergeClubMatches(id: Long, tableId: String, remote: JSONObject): Boolean = transaction {
        val tournament = clubTournament(id)
        val remoteMatches = remote.getJSONArray("matches").objects()
        var changed = false
        tournament.getJSONArray("matches").objects().filter {
            it.optString("table_id") == tableId && it.optLong("winner_number") == 0L
        }.forEach { local ->
            val replacement = remoteMatches.firstOrNull {
                it.getInt("round_number") == local.getInt("round_number") &&
                    it.getInt("bracket_position") == local.getInt("bracket_position")
            } ?: return@forEach
            require(replacement.getLong("player1_number") == local.getLong("player1_number") &&
                replacement.getLong("player2_number") == local.getLong("player2_number")) {
                "The table's tournament players changed. Refresh the bracket."
            }
            val before = local.toString()
            // Frame totals only move forward.
            if (replacement.optInt("frames1") < local.optInt("frames1") ||
                replacement.optInt("frames2") < local.optInt("frames2")) return@forEach
            local.put("frames1", replacement.getInt("frames1")).put("frames2", replacement.getInt("frames2"))
                .put("state", replacement.getString("state"))
                .put("remote_tournament_id", remote.getJSONObject("tournament").getLong("id"))
                .put("remote_match_id", replacement.getLong("id"))
            if (replacement.optString("state") == "completed") {
                val winner = when {
                    replacement.optInt("frames1") >= local.getInt("frames_to_win") ->
                        local.getLong("player1_number")
                    replacement.optInt("frames2") >= local.getInt("frames_to_win") ->
                        local.getLong("player2_number")
                    else -> 0L
                }
                // A completed match must reach the winning frame total.
                require(winner > 0L) { "A completed match is missing its winning frame total." }
                local.put("winner_number", winner)
            }
            changed = changed || before != local.toString()
        }
        if (changed) { ClubTournamentRules.advance(tournament, directory()); writeTournament(it, id, tournament) }
        changed
    }

    /**
     * Refused while any match is assigned to a table and has no winner. Returns the number of rows
     * deleted.
     */
    fun deleteClubTournament(id: Long, revision: Long): Int = transaction {
        val tournament = clubTournament(id)
        require(tournament.getLong("revision") == revision) { "The bracket changed. Open it again." }
        require(tournament.getJSONArray("matches").objects().none {
            it.optString("table_id").isNotBlank() && it.optLong("winner_number") == 0L
        }) { "Finish assigned tournament matches before deleting the bracket." }
        it.delete("club_tournaments", "id=?", arrayOf(id.toString()))
    }

    /**
     * Only keys of stored games, including removed ones, are added, and each only once; an unknown
     * key changes nothing.
     */
    fun hideBreakRecord(key: String) {
        transaction {
            val game = snapshot(includeRemoved = true).games.firstOrNull { breakRecordKey(it.device, it.frame) == key }
            if (game != null) {
                val hidden = JSONArray(meta("break_notice_hidden"))
                if ((0 until hidden.length()).none { hidden.getString(it) == key }) {
                    hidden.put(key)
                    it.execSQL("UPDATE meta SET value=? WHERE key='break_notice_hidden'", arrayOf(hidden.toString()))
                }
            }
        }
    }

    /**
     * The list is written back even when no key was added.
     */
    fun dismissRecordHeaders(keys: Set<String>) {
        transaction {
            val recordKeys = snapshot().let { state -> state.breakRecords.map { it.key }.toSet() }
            val hidden = JSONArray(meta("break_header_hidden"))
            val hiddenKeys = (0 until hidden.length()).map(hidden::getString).toSet()
            // Only keys of current break records that are not hidden yet are added.
            (keys intersect recordKeys).filter { it !in hiddenKeys }.forEach(hidden::put)
            it.execSQL("UPDATE meta SET value=? WHERE key='break_header_hidden'", arrayOf(hidden.toString()))
        }
    }

    // The given settings, or the stored ones, as JSON under their meta keys.
    fun exportPreferences(preferences: ClubPreferences? = null): String = (preferences ?: preferences()).let { p ->
        JSONObject().put("business_start", p.start).put("business_end", p.end).put("business_zone", p.zone)
            .put("fee_10_cents", p.fee10).put("fee_12_cents", p.fee12).put("language", p.language)
            .put("expiry_days", p.expiryDays).put("loyalty_enabled", p.loyaltyEnabled)
            .put("country", p.country).put("currency", p.currency).toString(2)
    }

    // The player list as quoted CSV rows, spend in the club currency.
    fun exportRoster(preferences: ClubPreferences? = null): String =
        (listOf("Player ID,Name,Phone,Archived,Stamps,Spend ${(preferences ?: preferences()).currencyCode}") + directory().map { p ->
            listOf(p.number, p.name, p.phone.orEmpty(), p.archived, p.stamps, java.math.BigDecimal.valueOf(p.spendCents, 2).toPlainString())
                .joinToString(",") { "\"${it.toString().replace("\"", "\"\"")}\"" }
        }).joinToString("\n")

    /**
     * Every column of every row in BACKUP_TABLES goes out. INTEGER values are written as numbers,
     * NULL as JSON null, and every other type through getString. photo is always null. next_member
     * gives the member sequence, or 9, the seeded value, when no sequence row exists.
     */
    @Synchronized fun exportBackup(): String {
        val root = JSONObject().put("format", "mivivex-club").put("version", 1)
            .put("schema_version", 6).put("exported_at", System.currentTimeMillis())
        BACKUP_TABLES.forEach { table ->
            root.put(
                table, JSONArray().apply {
                    readableDatabase.rawQuery("SELECT * FROM $table", null).use { cursor ->
                        while (cursor.moveToNext()) put(JSONObject().apply {
                            for (index in cursor.columnNames.indices) {
                                val name = cursor.columnNames[index]
                                put(name, if (name == "photo") JSONObject.NULL else when (cursor.getType(index)) {
                                    Cursor.FIELD_TYPE_NULL -> JSONObject.NULL
                                    Cursor.FIELD_TYPE_INTEGER -> cursor.getLong(index)
                                    else -> cursor.getString(index)
                                })
                            }
                        })
                    }
                }
            )
        }
        // The AUTOINCREMENT high-water mark of member numbers.
        root.put("next_member", readableDatabase.rawQuery(
            "SELECT seq FROM sqlite_sequence WHERE name='members'", null
        ).use { if (it.moveToFirst()) it.getLong(0) else 9L })
        return root.toString(2)
    }

    // SHA-256 of the backup without its export timestamp.
    @Synchronized fun backupRevision(): String {
        // Removing exported_at keeps the timestamp alone from changing the revision. Each digest
        // byte becomes two lowercase hex digits, giving 64 characters.
        val canonical = JSONObject(exportBackup()).apply { remove("exported_at") }.toString()
        return MessageDigest.getInstance("SHA-256").digest(canonical.toByteArray(Charsets.UTF_8))
            .joinToString("") { "%02x".format(it) }
    }

    /**
     * The backup is restored into an in-memory scratch store, so a bad backup throws before this
     * store changes. The preview carries this store's own revision with the backup's counts and
     * the current counts. The scratch store is closed on every path.
     */
    @Synchronized fun prepareRestore(raw: String): ClubRestorePreview {
        val scratch = ClubStore(backupContext, null)
        try {
            scratch.restoreBackup(raw)
            val imported = scratch.snapshot(); val current = snapshot()
            return ClubRestorePreview(
                raw, backupRevision(),
                imported.players.size, imported.tables.size, imported.games.size,
                current.players.size, current.tables.size, current.games.size
            )
        } finally { scratch.close() }
    }

    /**
     * Runs RestoreBackupAction inside transaction, so a restore either completes or leaves the
     * store unchanged.
     */
    fun restoreBackup(
        raw: String,
        replaceExisting: Boolean = false,
        expectedRevision: String? = null,
        beforeReplace: ((String) -> Unit)? = null
    ) {
        transaction(RestoreBackupAction(replaceExisting, this, expectedRevision, beforeReplace, raw))
    }

    /**
     * A NULL promo_schedule gives null. Otherwise the stored JSON is parsed by PromoSchedule.from.
     */
    private fun Cursor.schedule(): PromoSchedule? {
        val index = getColumnIndexOrThrow("promo_schedule")
        return if (isNull(index)) null else PromoSchedule.from(JSONObject(getString(index)))
    }

    /**
     * A NULL price_cents stays null, and promo is true only for the value 1.
     */
    private fun reward(c: Cursor) = ClubReward(
        c.s("id"), c.l("member"), c.s("status"), c.s("frame"),
        c.s("device"), c.l("earned"), c.l("points_cost").toInt(),
        c.nullableLong("price_cents"), c.l("wallet_cycle"), c.l("expires_at"),
        c.l("promo") == 1L, c.l("reset_epoch")
    )

    /**
     * Throws IllegalArgumentException when the column does not exist; a NULL value gives null.
     */
    private fun Cursor.nullableLong(key: String) = getColumnIndexOrThrow(key).let { if (isNull(it)) null else getLong(it) }

    private fun Cursor.s(key: String) = getString(getColumnIndexOrThrow(key))

    private fun Cursor.l(key: String) = getLong(getColumnIndexOrThrow(key))

    companion object {
        // Sets the order of the table keys in exportBackup. sqlite_sequence is left out and
        // exported separately as next_member.
        internal val BACKUP_TABLES = listOf(
            "meta", "members", "tables", "links", "games", "rewards", "pending", "club_tournaments"
        )
    }
}
