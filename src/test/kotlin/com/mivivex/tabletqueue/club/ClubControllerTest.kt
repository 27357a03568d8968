/*
 * Calls ClubController's actions directly, with no UI, and checks their effects in the real
 * ClubStore database. Each action takes a completion callback; run waits for it while idling the
 * main looper and stops on a reported failure. File pickers are replaced by content URIs whose
 * streams live in the files map, so an export and a later import under the same name share bytes.
 */
package com.mivivex.tabletqueue.club

import android.net.Uri
import android.os.Looper
import com.caltevio.licensing.SignedLicenseGate
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.tv.TvStandIn

/**
 * The controller's jobs on a real ClubStore database, behind the licence gate through the
 * controller's own seams (no polling, a gate that holds no lease).
 */
@RunWith(RobolectricTestRunner::class)
class ClubControllerTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * Built with polling off; one test builds a second controller that polls.
     */
    private val c = ClubController(context, pollEnabled = false, licenseGate = SignedLicenseGate())
    private var tv: TvStandIn? = null

    @After fun close() { c.close(); tv?.close() }

    // Runs one controller action and waits until it calls back or reports a failure.
    private fun run(action: (() -> Unit) -> Unit) {
        var done = false
        action { done = true }
        val end = System.currentTimeMillis() + 30_000
        while (!done) {
            // Idling the main looper lets callbacks queued there run.
            shadowOf(Looper.getMainLooper()).idle()
            check(!c.lastActionFailed.value) { c.message.value.orEmpty() }
            check(System.currentTimeMillis() < end) { "timed out: ${c.message.value}" }
            Thread.sleep(20)
        }
    }

    // A document the system file picker would hand over, kept in memory.
    private val files = mutableMapOf<String, ByteArrayOutputStream>()
    /**
     * The first call for a name registers a fresh output stream and keeps it; a later call serves
     * what was written as input, so the export must come first.
     */
    private fun file(name: String) = Uri.parse("content://documents/$name").also { uri ->
        val resolver = shadowOf(context.contentResolver)
        files[name]?.let { resolver.registerInputStream(uri, ByteArrayInputStream(it.toByteArray())) }
            ?: resolver.registerOutputStream(uri, ByteArrayOutputStream().also { files[name] = it })
    }
    private fun player(name: String): Long { var n = 0L; run { done -> c.createPlayer(name, null, null) { n = it; done() } }; return n }

    @Test fun playerIsCreatedAndSaved() {
        val ana = player("Ana")
        // phone is passed by name after the callback argument.
        run { c.savePlayer(ana, "Ana Lopez", null, it, phone = "+212600000000") }
        val saved = c.store.directory().single()
        assertEquals(listOf(ana, "Ana Lopez", "+212600000000"), listOf(saved.number, saved.name, saved.phone))
    }

    @Test fun actionsNeedAnActiveLicenceWhilePolling() {
        // Built without pollEnabled = false; with a gate that holds no lease, the action is
        // expected to fail with the access message and save nothing.
        val polling = ClubController(context, licenseGate = SignedLicenseGate())
        try {
            polling.createPlayer("Ana", null, null) {}
            while (!polling.lastActionFailed.value) Thread.sleep(20)
            assertEquals("Active CueDesk app access is required.", polling.message.value)
            assertTrue(polling.store.directory().isEmpty())
        } finally { polling.close() }
    }

    @Test fun backupExportAndRestoreRoundTrip() {
        player("Ana")
        run { c.export(file("club.json"), it) }
        player("Zed")
        var preview: ClubRestorePreview? = null
        run { done -> c.prepareRestore(file("club.json"), { preview = it; done() }, {}) }
        // The file holds one player, Ana, while the store holds two, Ana and Zed.
        assertEquals(listOf(1, 2), listOf(preview!!.players, preview!!.currentPlayers))
        run { c.restorePrepared(preview!!, it) }
        assertEquals(listOf("Ana"), c.store.directory().map { it.name })
        // Restoring also leaves a recovery backup behind.
        assertTrue(c.hasRecoveryBackup())
    }

    @Test fun tableGamesLoyaltyHistoryAndCsv() {
        val ana = player("Ana"); val bob = player("Bob"); val cid = player("Cid")
        tv = TvStandIn(pairCode = "ABC123", deviceId = "tv-1")
        run { c.connect(null, "Table 1", "abc-123", 1000, it) }
        val id = c.store.snapshot().tables.single().id
        assertTrue(c.states.value[id]!!.online)
        // Two games lost by Bob: at 10.00 and then at 1.00 a game.
        for (price in listOf(1000L, 100L)) {
            c.tablePricing(id, price, null, false, null)
            // tablePricing takes no callback, so the loop waits until the store shows the new
            // price.
            while (c.store.table(id)!!.regularPrice != price) Thread.sleep(20)
            val table = c.store.table(id)!!
            run { c.start(table, ana, bob, emptyList(), it) }
            val frame = c.states.value[table.id]!!.frame
            // Cid is queued behind the running match.
            run { c.queue(table, frame, listOf(cid), it) }
            assertEquals(listOf(cid), c.states.value[table.id]!!.queue)
            tv!!.score(3, 1)
            // Finishes with Ana as winner after the 3 - 1 score from the TV.
            run { c.finish(table, frame, ana, false, onDone = it) }
        }
        val (first, second) = c.store.snapshot().games.sortedBy { it.ended }
        assertEquals(listOf(1000L, 100L, bob), listOf(first.feeCents, second.feeCents, second.payer))
        // Bob's spend is the sum of both fees: 1000 + 100 = 1100.
        assertEquals(1100L, c.store.directory().first { it.number == bob }.spendCents)
        // Bob spends one point (1000) on the second game.
        run { c.redeemHistory(second, bob, it) }
        // Spend drops by 1000, from 1100 to 100, and the second game is marked free.
        assertEquals(100L, c.store.directory().first { it.number == bob }.spendCents)
        assertTrue(c.store.snapshot().games.first { it.id == second.id }.isFree)
        // Lowers the first game's fee from 1000 to 500.
        run { c.adjustHistoryCharge(first, 500, "admin", it) }
        val adjusted = c.store.snapshot().games.first { it.id == first.id }
        assertEquals(500L, adjusted.feeCents)
        run { c.removeGame(adjusted, "admin", emptySet(), it) }
        // After removing the adjusted game, only the second one remains.
        assertEquals(listOf(second.id), c.store.snapshot().games.map { it.id })
        run { c.exportHistory(file("history.csv"), onDone = it) }
        val csv = files.getValue("history.csv").toString().lines()
        // The CSV starts with a header, and the remaining game's row quotes the table and player
        // names.
        assertTrue(csv[0].startsWith("Business date,Timezone,Table"))
        assertTrue(csv[1].contains("\"Table 1\"") && csv[1].contains("\"Ana\"") && csv[1].contains("\"Bob\""))
    }
}
