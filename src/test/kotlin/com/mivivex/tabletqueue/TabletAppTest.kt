package com.mivivex.tabletqueue

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.time.LocalDate
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.tv.TvStandIn

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h900dp")
class TabletAppTest {
    /**
     * Hosts TabletApp in a plain ComponentActivity; setContent may be called only once per test,
     * so tests that use pair() leave the content to it.
     */
    @get:Rule val compose = createAndroidComposeRule<ComponentActivity>()
    // Announces itself to the tablet's discovery port on 127.0.0.1 only. A code of its own keeps a
    // closing TV of an earlier test from answering.
    private val tv = TvStandIn(pairCode = "${(10000..99999).random()}", deviceId = "tv-1", probePort = 0)

    @After fun stop() = tv.close()

    /**
     * Creates the named players on the TV, then reads the whole list back and maps each name to
     * the id the TV gave it; the ids come from the fetch, not from the create calls.
     */
    private fun seed(vararg names: String) = runBlocking {
        LanApi.setPairCode(tv.pairCode)
        names.map { name -> LanApi.createPlayer(tv.baseUrl, name, null, null) }
        LanApi.fetchPlayers(tv.baseUrl).associate { it.name to it.id }
    }

    /**
     * Blocks until at least one node shows the text, or fails after 20 seconds; with substring
     * set, the text only has to be part of a node's text.
     */
    private fun waitFor(text: String, substring: Boolean = false) =
        compose.waitUntil(20_000) { compose.onAllNodes(hasText(text, substring)).fetchSemanticsNodes().isNotEmpty() }

    private fun field(label: String) = compose.onNode(hasSetTextAction() and hasText(label))
    // The nav bar comes first where a home tile repeats its label.
    private fun click(text: String) {
        waitFor(text)
        compose.onAllNodes(hasText(text)).onFirst().performClick()
    }

    private fun pair() {
        compose.setContent { TabletApp() }
        field("Pairing code").performTextInput(tv.pairCode)
        click("Pair now")
        waitFor("LAN connected")
    }

    @Test
    fun pairsByFiveDigitCodeThenListsTheTvsPlayers() {
        seed("Ana", "Bob")
        var switched = false
        compose.setContent { CompositionLocalProvider(LocalAppSwitch provides { switched = true }) { TabletApp() } }
        // Three digits are refused with the five-digit message, and the status stays LAN offline.
        field("Pairing code").performTextInput("123")
        click("Pair now")
        waitFor("Pairing code must be exactly 5 digits")
        compose.onNodeWithText("LAN offline").assertExists()
        // The rejected text is cleared first, since performTextInput adds to what the field
        // already holds.
        field("Pairing code").performTextClearance()
        field("Pairing code").performTextInput(tv.pairCode)
        click("Pair now")
        waitFor("LAN connected")
        click("Players")
        waitFor("Ana")
        waitFor("Bob")
        click("Club app")
        assertTrue(switched)
    }

    @Test
    fun addsPlayerAndRefusesDuplicateName() {
        pair()
        click("Players")
        field("Player name").performTextInput("Cleo")
        click("Add player")
        waitFor("W0  L0  D0")
        // Lower case on purpose: the test expects the duplicate check to ignore case.
        field("Player name").performTextInput("cleo")
        // Reads the field's left edge each time it is called; rest is its place before the click.
        val left = { field("Player name").fetchSemanticsNode().boundsInRoot.left }
        val rest = left()
        // Frame by frame, so the field is seen off its place while it shakes.
        compose.mainClock.autoAdvance = false
        click("Add player")
        // Within up to 500 frames, each followed by a short sleep for background work, the field
        // must be seen at least once away from its resting edge.
        assertTrue((1..500).any { compose.mainClock.advanceTimeByFrame(); Thread.sleep(10); left() != rest })
        // Turned back on so the waits below run on the normal clock again.
        compose.mainClock.autoAdvance = true
        waitFor("Duplicated player name")
        compose.onNodeWithText("Add player").assertIsNotEnabled()
    }

    @Test
    fun galleryPhotoIsDrawnAndKeptWhenThePlayerIsRenamed() {
        // The gallery's answer, a small PNG served by the content resolver.
        val photo = Uri.parse("content://media/external/images/media/7")
        val png = ByteArrayOutputStream().also { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
        // The supplier hands out a fresh stream on every open, so the app can read the photo more
        // than once.
        shadowOf(compose.activity.contentResolver).registerInputStreamSupplier(photo) { ByteArrayInputStream(png) }
        pair()
        click("Players")
        field("Player name").performTextInput("Cleo")
        click("Gallery")
        val activity = shadowOf(compose.activity)
        // Answers the gallery request the app just started with the photo's URI, as a picker
        // would.
        activity.receiveResult(activity.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(photo))
        click("Add player")
        compose.waitUntil(20_000) { compose.onAllNodesWithContentDescription("Cleo avatar").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithContentDescription("Edit").performClick()
        field("Player name").performTextReplacement("Cleopatra")
        click("Save player")
        waitFor("Player updated")
        // The TV must still hold the same gallery URI after the rename, so the rename may not drop
        // or change the image.
        assertEquals(photo.toString(), runBlocking { LanApi.fetchPlayers(tv.baseUrl).single().imageUri })
    }

    @Test
    fun clearedSelfieIsRemovedFromTheTv() {
        // Seeds a player whose photo is an inline data URI, set on the TV before the app starts.
        runBlocking { LanApi.setPairCode(tv.pairCode); LanApi.createPlayer(tv.baseUrl, "Cleo", "data:image/png;base64,AAAA", null) }
        pair()
        click("Players")
        compose.waitUntil(20_000) { compose.onAllNodesWithContentDescription("Edit").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithContentDescription("Edit").performClick()
        click("Clear photo")
        click("Save player")
        waitFor("Player updated")
        assertTrue(runBlocking { LanApi.fetchPlayers(tv.baseUrl).single().imageUri }.isNullOrEmpty())
    }

    @Test
    fun startsMatchWithTwoQueuedAndAWinMovesTheQueueOn() {
        seed("Ana", "Bob", "Cleo", "Dan")
        pair()
        click("Start game")
        click("Player 1: -")
        click("Ana")
        click("Player 2: -")
        click("Bob")
        click("Start match")
        waitFor("Ana wins")
        for (name in listOf("Cleo", "Dan")) {
            click("Queue player: -")
            click(name)
            click("Add to queue")
            waitFor(name)
        }
        // The score comes from the TV side; waiting for 3 - 1 makes sure the app has polled it
        // before the result is sent.
        tv.score(3, 1)
        waitFor("3 - 1")
        // Ana beats Bob, so Bob leaves, Cleo at the head of the queue becomes Ana's opponent, and
        // Dan stays queued.
        click("Ana wins")
        waitFor("Cleo wins")
        compose.onNodeWithText("Bob").assertDoesNotExist()
        compose.onNodeWithText("Dan").assertExists()
    }

    @Test
    fun endedSessionShowsUnderTodaysRecentGames() {
        val ids = seed("Ana", "Bob")
        // The session is started on the TV directly, so the app finds it already running when it
        // pairs.
        runBlocking { LanApi.startSession(tv.baseUrl, ids.getValue("Ana"), ids.getValue("Bob"), emptyList()) }
        tv.score(5, 2)
        pair()
        // Until the poller has read the TV's session, Start game opens the start page instead.
        compose.waitUntil(20_000) { click("Start game"); compose.onAllNodes(hasText("5 - 2")).fetchSemanticsNodes().isNotEmpty() }
        click("End session")
        waitFor("Date: ${LocalDate.now()}")
        waitFor("Ana vs Bob")
        // The recent-games row writes the score without spaces, unlike the live 5 - 2.
        compose.onNodeWithText("5-2").assertExists()
    }

    @Test
    fun undoOnTheDashboardCancelsTheTvsLastScore() {
        val ids = seed("Ana", "Bob")
        runBlocking { LanApi.startSession(tv.baseUrl, ids.getValue("Ana"), ids.getValue("Bob"), emptyList()) }
        tv.score(10, 0)
        pair()
        // Same retry as in the previous test: Start game is clicked again until the live score
        // shows.
        compose.waitUntil(20_000) { click("Start game"); compose.onAllNodes(hasText("10 - 0")).fetchSemanticsNodes().isNotEmpty() }
        tv.score(10, 7)
        waitFor("10 - 7")
        // Undo removes only the last score: 10 - 7 goes back to 10 - 0, the next undo to 0 - 0,
        // and a third finds nothing left.
        click("Undo")
        waitFor("Last score canceled")
        waitFor("10 - 0")
        assertEquals(10 to 0, runBlocking { LanApi.fetchLive(tv.baseUrl).let { it.player1Score to it.player2Score } })
        click("Undo")
        waitFor("0 - 0")
        click("Undo")
        waitFor("There is no score to undo.", substring = true)
    }

    @Test
    fun createsFourPlayerTournamentAndStartsItsFirstMatch() {
        seed("Ana", "Bob", "Cleo", "Dan")
        pair()
        click("Tournaments")
        click("Create")
        field("Tournament name").performTextInput("Spring Cup")
        click("Players: 2")
        click("4 players")
        for (name in listOf("Ana", "Bob", "Cleo", "Dan")) {
            click("Player: -")
            click(name)
            click("Add to slot")
        }
        click("Create tournament")
        waitFor("Spring Cup")
        click("Continue")
        waitFor("Ana vs Bob")
        click("Ana vs Bob")
        click("Start match")
        waitFor("Tournament match started")
        waitFor("in_progress")
    }

    @Test
    fun unlockedAdminShowsPeriodMetricsAndChangesBusinessDay() {
        val ids = seed("Ana", "Bob")
        // Stores a finished quick match on the TV so recent games and the admin metrics have data.
        runBlocking { LanApi.saveQuickMatch(tv.baseUrl, ids.getValue("Ana"), ids.getValue("Bob"), 4, 1, 1800, null) }
        pair()
        click("Recent games")
        waitFor("Ana vs Bob")
        click("Admin")
        // The test expects whatever password is typed to unlock admin mode here.
        field("Password").performTextInput("anything")
        compose.onAllNodes(hasText("Admin")).onLast().performClick()
        waitFor("Admin mode unlocked")
        compose.onNodeWithText("70.00").assertExists()
        field("Business day start").performTextClearance()
        field("Business day start").performTextInput("05:00")
        waitFor("Business day start updated")
        // The typed 05:00 comes back as 300, its minutes after midnight, at the start of the
        // window.
        assertEquals(300 to 359, runBlocking { LanApi.fetchBusinessDayWindow(tv.baseUrl) })
    }
}
