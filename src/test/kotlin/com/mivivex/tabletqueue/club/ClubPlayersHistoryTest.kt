/*
 * Drives ClubApp on an 800x1280 dp Robolectric screen. Players are created through the controller,
 * and games are played by scoring on a TvStandIn server and finishing them through the controller.
 * The UI is then clicked and ClubStore snapshots are checked. Two waits share the work: run blocks
 * until a callback-style controller call reports back and fails at once if the controller marks
 * the action as failed, while settle turns the main looper and Compose until busy is false. The
 * CSV export is caught in memory through Robolectric's content-resolver and activity-result
 * shadows.
 */
package com.mivivex.tabletqueue.club

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import com.caltevio.licensing.SignedLicenseGate
import java.io.ByteArrayOutputStream
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import stubs.tv.TvStandIn

/** Players and History pages reached through ClubApp's tabs on a real controller and ClubStore, behind the licence gate's seams. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w800dp-h1280dp")
class ClubPlayersHistoryTest {
    /**
     * The rule is backed by an activity, so the export test can answer the file picker's result
     * through that activity's shadow.
     */
    @get:Rule val compose = createAndroidComposeRule<ComponentActivity>()
    private val context = RuntimeEnvironment.getApplication()
    private val c = ClubController(context, pollEnabled = false, licenseGate = SignedLicenseGate())
    /**
     * Null until playTwoGames makes a TV, which is why close() uses a safe call.
     */
    private var tv: TvStandIn? = null
    /**
     * Receives whatever the export writes to the content URI registered for it.
     */
    private val csv = ByteArrayOutputStream()

    @After fun close() { c.close(); tv?.close() }

    /**
     * Calls action with a completion callback and loops until that callback runs. Each pass idles
     * the main looper so that callbacks posted there get delivered. It throws with the
     * controller's message as soon as lastActionFailed is set, and it throws a timeout after 30
     * seconds.
     */
    private fun run(action: (() -> Unit) -> Unit) {
        var done = false
        action { done = true }
        val end = System.currentTimeMillis() + 30_000
        while (!done) {
            shadowOf(Looper.getMainLooper()).idle()
            check(!c.lastActionFailed.value) { c.message.value.orEmpty() }
            check(System.currentTimeMillis() < end) { "timed out: ${c.message.value}" }
            Thread.sleep(20)
        }
    }
    // Waits for the controller's background work, then for the screen.
    private fun settle() {
        // The do-while makes at least one sleep-and-idle pass even when busy is already false, so
        // work posted just before the call is still run.
        do { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idle(); compose.waitForIdle() } while (c.busy.value)
    }
    /**
     * The player number is captured in the same callback that ends the wait, so it is set by the
     * time run returns.
     */
    private fun player(name: String): Long { var n = 0L; run { done -> c.createPlayer(name, null, null) { n = it; done() } }; return n }
    /**
     * Titles and buttons can share a label, so only clickable nodes count, and of these the last
     * one in the semantics tree is taken.
     */
    private fun button(text: String): SemanticsNodeInteraction = compose.onAllNodes(hasText(text) and hasClickAction()).onLast()

    private fun show(tab: String = "Players") {
        compose.setContent { ClubApp(controllerOverride = c) }
        // isSelectable limits the match to the tab itself and excludes any other node that shows
        // the same word.
        compose.onNode(hasText(tab) and isSelectable()).performClick()
    }

    // Two games at Table 1, Bob losing both (Ana's best break 20, Bob's 50), at 10.00 and 1.00.
    private fun playTwoGames(): Pair<Long, Long> {
        // Ana and Bob are created first so that both exist before the table's first game starts.
        val ana = player("Ana"); val bob = player("Bob")
        // The TV is made with pair code ABC123 and device id tv-1.
        tv = TvStandIn(pairCode = "ABC123", deviceId = "tv-1")
        // The code is passed as abc-123. TvStandIn runs the pair-code header through code(), which
        // uppercases it and drops the dash, so it matches ABC123. 1000 is the table's fee in
        // cents.
        run { c.connect(null, "Table 1", "abc-123", 1000, it) }
        val id = c.store.snapshot().tables.single().id
        // Each pair is a price in cents and Ana's score: 1000 (10.00) with 3–1, then 100 (1.00)
        // with 2–1. Bob scores 1 both times.
        for ((price, score) in listOf(1000L to 3, 100L to 2)) {
            c.tablePricing(id, price, null, false, null)
            // tablePricing gives no callback, so the loop polls the store until the new price
            // shows before a game is started at that price.
            while (c.store.table(id)!!.regularPrice != price) Thread.sleep(20)
            val table = c.store.table(id)!!
            run { c.start(table, ana, bob, emptyList(), it) }
            // Sets the TV's running frame to player1 = score and player2 = 1, with breaks of 20
            // for Ana and 50 for Bob.
            tv!!.score(score, 1, 20, 50)
            // Finishes with the frame the controller last saw for this table, naming Ana as the
            // winner.
            run { c.finish(table, c.states.value[table.id]!!.frame, ana, false, onDone = it) }
        }
        return ana to bob
    }

    @Test fun createFindOpenArchiveAndRestoreAPlayer() {
        player("Bob")
        show()
        button("Create player").performClick()
        compose.onNodeWithText("Player name").performTextReplacement("Sara El Amrani")
        compose.onNodeWithText("Phone number (optional)").performTextReplacement("12")
        // 12 has only two digits, below the three the message asks for, so the create button stays
        // disabled.
        compose.onNodeWithText("Enter a phone number with 3–20 digits. Spaces, +, brackets and dashes are allowed.").assertExists()
        button("Create player").assertIsNotEnabled()
        compose.onNodeWithText("Phone number (optional)").performTextReplacement("+212 612-345678")
        button("Create player").performClick()
        settle()
        // The phone is stored exactly as typed, with its spaces, plus sign and dash.
        val sara = c.store.directory().single { it.name == "Sara El Amrani" }
        assertEquals("+212 612-345678", sara.phone)

        // The test expects this search to find Sara even though the stored phone does not contain
        // 0612345678 as written, and it expects Bob to be hidden.
        compose.onNodeWithTag("player-search").performTextReplacement("0612345678")
        compose.onNodeWithText("Bob").assertDoesNotExist()
        compose.onNodeWithText("Sara El Amrani").performClick()
        compose.onNodeWithText("CLUB PASS").assertExists()
        compose.onNodeWithContentDescription("Archive player").performClick()
        button("Archive player").performClick()
        settle()
        assertTrue(c.store.directory().single { it.number == sara.number }.archived)

        compose.onNodeWithText("Sara El Amrani").assertDoesNotExist()
        // An archived player leaves the main list, and the button's count shows the one archived
        // player.
        button("Archived (1)").performClick()
        compose.onNodeWithText("Sara El Amrani").performClick()
        compose.onNodeWithContentDescription("Restore player").performClick()
        button("Restore player").performClick()
        settle()
        assertFalse(c.store.directory().single { it.number == sara.number }.archived)
    }

    @Test fun rankingsSortByMaxBreakThenByName() {
        playTwoGames()
        show()
        fun top(name: String) = compose.onAllNodesWithText(name).onLast().fetchSemanticsNode().positionInRoot.y
        // A smaller y means higher on the screen. Bob's 50 break beats Ana's 20, so Bob is listed
        // first in the default order.
        assertTrue(top("Bob") < top("Ana"))
        compose.onNodeWithContentDescription("Sort players").performClick()
        compose.onNodeWithText("Name").performClick()
        button("Apply").performClick()
        compose.waitForIdle()
        // After sorting by name, Ana is listed first.
        assertTrue(top("Ana") < top("Bob"))
    }

    @Test fun historyPaysWithPointsAdjustsRemovesAndExports() {
        val (_, bob) = playTwoGames()
        // Setting region FR is expected to switch the currency to EUR, and the loop waits for that
        // before rendering so the amounts show in EUR.
        c.region("FR")
        while (c.store.preferences().currency != "EUR") Thread.sleep(20)
        settle()
        show("History")
        compose.onNodeWithText("EUR 10").assertExists()
        // Bob pays the 1.00 game with the point his 11.00 earned.
        compose.onNodeWithText("Ana 2–1 Bob").performClick()
        settle()
        compose.onNodeWithText("Bob · #$bob").performClick()
        button("Use 1 points · Make FREE").performClick()
        settle()
        // score1 == 2 singles out the 1.00 game, the only one Ana won 2–1.
        assertTrue(c.store.snapshot().games.single { it.score1 == 2 }.isFree)
        // The 10.00 game is charged 5.00 behind the admin password, then removed.
        compose.onNodeWithText("Ana 3–1 Bob").performClick()
        button("Change this game's charge").performClick()
        // The 5 typed here is stored as 500 cents, as the assert below checks.
        compose.onNodeWithText("Amount paid", substring = true).performTextReplacement("5")
        compose.onNodeWithText("Admin password").performTextReplacement("admin")
        button("Save game charge").performClick()
        settle()
        assertEquals(500L, c.store.snapshot().games.single { it.score1 == 3 }.feeCents)
        compose.onNodeWithText("Ana 3–1 Bob").performClick()
        button("Remove game").performClick()
        settle()
        compose.onNodeWithText("Admin password").performTextReplacement("admin")
        // The password is asked for only after Remove game is pressed, and the confirm control is
        // found by its content description.
        compose.onNodeWithContentDescription("Confirm: Remove game").performClick()
        settle()
        val games = c.store.snapshot().games
        // Only the 2–1 game is left after the removal.
        assertEquals(listOf(2), games.map { it.score1 })
        // The table is removed before the export, yet each exported row is still expected to name
        // Table 1.
        run { c.removeTable(c.store.snapshot().tables.single(), "admin", it) }
        button("Export CSV").performClick()
        // Two clicks on the label are needed before a file picker has been launched; button()
        // takes the last matching node each time.
        button("Export CSV").performClick()
        // The system file picker is answered with a document kept in memory.
        val uri = Uri.parse("content://documents/history.csv")
        shadowOf(context.contentResolver).registerOutputStream(uri, csv)
        // Robolectric has recorded the picker intent, and receiveResult answers it with RESULT_OK
        // and the URI, as if a file had been chosen.
        shadowOf(compose.activity).apply { receiveResult(nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(uri)) }
        settle()
        // The first line is treated as a header and dropped.
        val rows = csv.toString().lines().drop(1)
        // Each row's last comma-separated field is the quoted game id, in the order of the
        // snapshot taken after the removal.
        assertEquals(games.map { "\"${it.id}\"" }, rows.map { it.substringAfterLast(",") })
        // The third field of each row is the quoted table name.
        assertEquals(listOf("\"Table 1\""), rows.map { it.split(",")[2] })
    }
}
