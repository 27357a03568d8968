/*
 * Exercises ClubApp's tables page and table screen on a 900x2400 dp Robolectric screen. A
 * TvStandIn server is made for each test and closed with the controller. The helpers create
 * players and the table through the controller and rely on settle rather than on callbacks.
 * state() reads the one table's entry from the controller's states flow. Each test clicks through
 * the UI and then checks both that state and ClubStore snapshots.
 */
package com.mivivex.tabletqueue.club

import android.os.Looper
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToKeyAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import com.caltevio.licensing.SignedLicenseGate
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.tv.TvStandIn

/** The tables page and the table screen in ClubApp on a real controller and ClubStore, against the TV stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w900dp-h2400dp")
class ClubTablesTest {
    @get:Rule val compose = createComposeRule()
    private val c = ClubController(RuntimeEnvironment.getApplication(), pollEnabled = false, licenseGate = SignedLicenseGate())
    /**
     * Made with pair code ABC123 and device id tv-1, the code that table() connects with.
     */
    private val tv = TvStandIn(pairCode = "ABC123", deviceId = "tv-1")

    @After fun close() { c.close(); tv.close() }

    // Waits for the controller's background work, then for the screen.
    private fun settle() {
        do { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idle(); compose.waitForIdle() } while (c.busy.value)
    }
    private fun button(text: String): SemanticsNodeInteraction = compose.onAllNodes(hasText(text) and hasClickAction()).onLast()
    /**
     * Does not wait on the callback itself. settle runs until busy clears, and by then the
     * callback is expected to have set n.
     */
    private fun player(name: String): Long { var n = 0L; c.createPlayer(name, null, null) { n = it }; settle(); return n }
    /**
     * Connects Table 1 at 1000 cents and returns the one table the store then holds; single()
     * throws if there is not exactly one.
     */
    private fun table(): ClubTable { c.connect(null, "Table 1", "ABC123", 1000) {}; settle(); return c.store.snapshot().tables.single() }
    /**
     * single() assumes the controller holds exactly one table's state.
     */
    private fun state() = c.states.value.values.single()

    private fun show() = compose.setContent { ClubApp(controllerOverride = c) }
    /**
     * hasAnyAncestor(hasScrollToKeyAction()) picks the Table 1 entry inside a scrollable list
     * rather than any other node showing that name.
     */
    private fun open() { show(); compose.onNode(hasText("Table 1") and hasAnyAncestor(hasScrollToKeyAction())).performClick() }

    @Test fun addATableWithItsPairCode() {
        show()
        button("Add a table").performClick()
        compose.onNodeWithText("Table name").performTextReplacement("Table 1")
        compose.onNodeWithText("TV pair code").performTextReplacement("abc-123")
        compose.onNodeWithText("Game fee").performTextReplacement("10")
        button("Connect this table").performClick()
        settle()
        button("Open Table 1").performClick()
        settle()
        // 12ft is TvStandIn's default table size, so this text shows the table's reply once it is
        // open.
        compose.onNodeWithText("TV connected · 12ft").assertExists()
        // The fee typed as 10 is stored as 1000 cents. abc-123 is accepted because TvStandIn
        // normalises the pair-code header with code().
        assertEquals(listOf("Table 1" to 1000L), c.store.snapshot().tables.map { it.name to it.regularPrice })
    }

    @Test fun pickTwoPlayersAndStartAGame() {
        val ana = player("Ana"); val bob = player("Bob"); table()
        open()
        compose.onNodeWithContentDescription("Select Player 1").performClick()
        compose.onNodeWithText("Ana").performClick()
        compose.onNodeWithContentDescription("Select Player 2").performClick()
        compose.onNodeWithText("Bob").performClick()
        button("Start game").performClick()
        settle()
        assertEquals(listOf(true, ana, bob), listOf(state().active, state().p1, state().p2))
        compose.onNodeWithText("Game running").assertExists()
    }

    @Test fun addPlayersToTheQueueAndReorderIt() {
        val ana = player("Ana"); val bob = player("Bob"); val cid = player("Cid"); val dee = player("Dee")
        // The game is started with an empty queue, so the queue holds only what the UI adds below.
        c.start(table(), ana, bob, emptyList(), {}); settle()
        open()
        for (name in listOf("Cid", "Dee")) {
            button("Add player").performClick()
            // The picker list may not show every player at once, so it is scrolled to the name
            // before the click.
            compose.onNodeWithTag("player-picker-list").performScrollToNode(hasText(name))
            compose.onNodeWithText(name).performClick(); settle()
        }
        assertEquals(listOf(cid, dee), state().queue)
        // The second Move up control is pressed, and the assert below expects Dee to move ahead of
        // Cid.
        compose.onAllNodesWithContentDescription("Move up")[1].performClick()
        settle()
        assertEquals(listOf(dee, cid), state().queue)
    }

    @Test fun finishTheGame() {
        val ana = player("Ana"); val bob = player("Bob")
        c.start(table(), ana, bob, emptyList(), {}); settle()
        // TvStandIn records player1 = 1 and player2 = 3 on its running frame. retry is called
        // before the screen opens, and the winner check below expects the controller to have
        // picked up this score.
        tv.score(1, 3)
        c.retry(c.store.snapshot().tables.single()); settle()
        open()
        button("More table options").performClick()
        button("Finish game").performClick()
        // The label is clicked twice, and button() takes the last clickable node with it each
        // time.
        button("Finish game").performClick()
        settle()
        assertFalse(state().active)
        // Bob, with 3 to Ana's 1, must be the recorded winner.
        assertEquals(listOf(bob), c.store.snapshot().games.map { it.winner })
        compose.onNodeWithText("New game").assertExists()
    }

    @Test fun replacePlayerOneOfARunningGame() {
        val ana = player("Ana"); val bob = player("Bob"); val cid = player("Cid")
        val table = table()
        c.start(table, ana, bob, emptyList(), {}); settle()
        open()
        compose.onNodeWithContentDescription("Change player 1").performClick()
        compose.onNodeWithText("Cid").performClick()
        button("Continue").performClick()
        button("Confirm change").performClick()
        settle()
        assertEquals(listOf(cid, bob), listOf(state().p1, state().p2))
        compose.onNodeWithText("Cid").assertExists()
        // Once the change is confirmed, no command is left pending.
        assertEquals(emptyList<PendingCommand>(), c.pending.value)
        // The removal goes through with the password "any", and the table list is empty
        // afterwards.
        c.removeTable(table, "any") {}; settle()
        assertEquals(emptyList<ClubTable>(), c.store.snapshot().tables)
    }

    @Test fun anOfflineTableShowsItsReconnectSection() {
        val table = table()
        // Closing the TV shuts its HTTP server and UDP socket, so the next retry cannot reach it.
        tv.close()
        c.retry(table); settle()
        open()
        compose.onNodeWithText("TV disconnected. Reconnect to start or change a game.").assertExists()
        button("Try again").performClick()
        settle()
        // Try again cannot reach the closed TV either, so the table stays offline.
        assertFalse(state().online)
    }
}
