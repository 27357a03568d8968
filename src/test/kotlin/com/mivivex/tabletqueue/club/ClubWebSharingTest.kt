/*
 * Tests ClubController's website sync, website charge requests, cloud backup and activation
 * against services that share one loopback origin. Before each test the club.website, club.service
 * and club.storage system properties are set to that origin, and only then is the controller
 * built. playGame writes two players, a table, the member links and one finished match straight
 * into ClubStore. connect configures sharing and runs a sync with true as its second argument.
 * Each test then reads what the website recorded or what the store holds.
 */
package com.mivivex.tabletqueue.club

import android.os.Looper
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.web.AccountCloud
import stubs.web.ClubWebsite
import stubs.web.LoopbackHttps

@RunWith(RobolectricTestRunner::class)
class ClubWebSharingTest {
    private val https = LoopbackHttps()
    private val website = ClubWebsite(https, "account-password")
    private val cloud = AccountCloud(https, website)
    private val context = RuntimeEnvironment.getApplication()
    /**
     * lateinit because the controller is built in start(), after the system properties are set.
     */
    private lateinit var controller: ClubController
    /**
     * Getters, so they read from whichever controller start() built.
     */
    private val store get() = controller.store
    private val sharing get() = controller.webSharing

    @Before fun start() {
        listOf("club.website", "club.service", "club.storage").forEach { System.setProperty(it, https.origin) }
        controller = ClubController(context, pollEnabled = false)
    }

    @After fun stop() {
        controller.close()
        https.close()
    }

    private fun until(done: () -> Boolean) {
        // Up to 400 checks 25 ms apart, about 10 seconds plus the looper idling, before it fails.
        repeat(400) { if (done()) return; shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(25) }
        error("Timed out")
    }

    private fun connect(token: String) {
        sharing.configure(WebSharingConfig(https.origin, token, true))
        sharing.sync(store.snapshot(), true)
    }

    private fun playGame() {
        val ann = store.savePlayer(null, "Ann", null)
        val bob = store.savePlayer(null, "Bob", null)
        // The table is saved directly in the store; no TV is contacted in these tests.
        val table = ClubTable("t1", "Table 1", "tv-1", "127.0.0.1", 8080, "CODE")
        store.saveTable(table)
        // Links TV local ids 1 and 2 to the member numbers savePlayer returned, so the match's
        // player ids resolve to Ann and Bob.
        store.saveLinks("tv-1", JSONArray("""[{"local_id":1,"member_number":$ann},{"local_id":2,"member_number":$bob}]"""))
        // One match won 3–1 by local player 1, with frame f1. The website key t1:f1 checked below
        // joins the table id with this frame id.
        store.ingest(table, JSONObject("""{"cursor":1,"matches":[{"id":1,"frame_id":"f1","player1_id":1,"player2_id":2,
            "player1_score":3,"player2_score":1,"winner_id":1,"started_at":1000,"ended_at":600000}]}"""))
    }

    @Test fun `a sync token connects the website and a bad one is refused`() {
        // A token other than the one the website gives for this venue leaves sharing with an error
        // and registers no club.
        connect("0".repeat(64))
        assertEquals("Website charge sync is unavailable. Check the connection and retry.", sharing.status.value.error)
        assertTrue(website.clubs.isEmpty())
        // The token syncToken gives for store.venueId is accepted, and the club then appears under
        // that venue id.
        connect(website.syncToken(store.venueId))
        assertEquals(null, sharing.status.value.error)
        assertTrue(website.clubs.containsKey(store.venueId))
    }

    @Test fun `the club's players and games arrive at the website after a sync`() {
        playGame()
        connect(website.syncToken(store.venueId))
        val club = website.clubs.getValue(store.venueId)
        assertEquals(listOf("Ann", "Bob"), club.getValue("players").map { it.getString("name") })
        assertEquals(listOf("t1:f1"), club.getValue("games").map { it.getString("key") })
    }

    @Test fun `a charge request made at the website is applied to its game once`() {
        playGame()
        connect(website.syncToken(store.venueId))
        // Asks the website for a 500-cent charge on game t1:f1, and the next forced sync is
        // expected to apply it.
        val request = website.charge("t1:f1", 500)
        sharing.sync(store.snapshot(), true)
        val charged = store.snapshot().games.single()
        assertEquals(500L, charged.feeCents)
        // The receipt's appliedAt must equal the game's adjustedAt, which ties the website request
        // to the change in the store.
        assertEquals(charged.adjustedAt, website.receipts.getValue(request.getString("id")).getLong("appliedAt"))
        // The same request again returns its first time and charges nothing more.
        assertEquals(charged.adjustedAt, store.applyWebsiteCharge(request))
        assertEquals(charged, store.snapshot().games.single())
    }

    @Test fun `a cloud backup is uploaded after a change and restored into an empty database`() {
        controller.savePlayer(null, "Ann", null, {})
        controller.websiteConfig(WebSharingConfig(https.origin, website.syncToken(store.venueId), true))
        // The upload happens in the background after the player is saved, so the test polls until
        // the backup for this venue exists.
        until { cloud.backups.containsKey(store.venueId) }
        val empty = ClubStore(context, "restored.db")
        // Restores into a second database file, restored.db, using the first store's sync token,
        // venue id and secret.
        assertTrue(TabletCloudBackup(context, empty, ClubControllerTabletRecovery).restore(sharing.config().token, store.venueId, store.secret))
        assertEquals(store.venueId, empty.venueId)
        assertEquals(listOf("Ann"), empty.snapshot().players.map { it.name })
    }

    @Test fun `activation is refused`() {
        controller.region("FR")
        // The region is saved before activation is asked, which needs it.
        until { store.preferences().country == "FR" && !controller.busy.value }
        controller.requestActivation(https.origin, "owner@club.example", "123456") {}
        until { controller.message.value == "This activation request was declined." }
        // The request did reach the tablet session endpoint before it was declined.
        assertTrue(https.received.any { it.first == "POST /api/tablet/session" })
        assertEquals("", sharing.config().token)
        assertEquals(false, controller.licensing.active.value)
    }
}
