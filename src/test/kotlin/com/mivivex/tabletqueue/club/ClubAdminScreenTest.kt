package com.mivivex.tabletqueue.club

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.getBoundsInRoot
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import com.caltevio.licensing.SignedLicenseGate
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.tv.TvStandIn
import stubs.web.ClubWebsite
import stubs.web.LoopbackHttps

/**
 * The Club tab from ClubApp on a real controller and ClubStore, behind the licence gate through its
 * seams (no polling, a gate that holds no lease).
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w900dp-h2400dp")
class ClubAdminScreenTest {
    @get:Rule val compose = createAndroidComposeRule<ComponentActivity>()
    /**
     * Lazy because compose.activity only exists once the rule has started the activity.
     */
    private val c by lazy { ClubController(compose.activity.applicationContext, pollEnabled = false, licenseGate = SignedLicenseGate()) }
    private var tv: TvStandIn? = null

    @After fun close() { c.close(); tv?.close() }

    /**
     * Hands the action a done callback and loops until it is called, idling the main looper so
     * results queued there are delivered; fails on a reported error or after 30 seconds.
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
    private fun settle() {
        // The first sleep gives a job just triggered by a click time to set busy, so the loop does
        // not end before the job starts.
        do { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idle(); compose.waitForIdle() } while (c.busy.value)
        check(!c.lastActionFailed.value) { c.message.value.orEmpty() }
    }
    private fun player(name: String): Long { var n = 0L; run { done -> c.createPlayer(name, null, null) { n = it; done() } }; return n }
    private fun table(): ClubTable {
        tv = TvStandIn(pairCode = "ABC123", deviceId = "tv-1")
        run { c.connect(null, "Table 1", "abc-123", 1000, it) }
        return c.store.snapshot().tables.single()
    }
    /**
     * The last clickable node with the text, which skips plain text showing the same label.
     */
    private fun button(text: String): SemanticsNodeInteraction = compose.onAllNodes(hasText(text) and hasClickAction()).onLast()
    // Sheets and pages scroll; a button below their fold is scrolled to before the click.
    private fun tap(text: String) = button(text).apply { runCatching { performScrollTo() } }.performClick()
    private fun tab(label: String) = compose.onNode(hasText(label) and isSelectable()).performClick()

    // The app, its Club tab unlocked with the admin password.
    private fun club() {
        compose.setContent { ClubApp(controllerOverride = c) }
        tab("Club")
        compose.onNodeWithText("Admin password").performTextReplacement("owner password")
        tap("Unlock Club")
    }
    private fun settings(row: String) {
        // Waits for earlier work first, opens Settings, and scrolls its list to the row before
        // tapping it.
        settle(); tap("Settings")
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(row)); tap(row)
    }
    // Answers the system file picker the app just opened with a document kept in memory.
    private fun pick(uri: Uri) {
        val activity = shadowOf(compose.activity)
        // Delivers RESULT_OK with the URI to the most recent activity started for a result.
        activity.receiveResult(activity.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(uri))
    }

    @Test fun unlockingTheClubTab() {
        club()
        assertTrue(c.clubUnlocked.value)
        compose.onNodeWithText("Report filters").assertExists()
    }

    @Test fun changingBusinessHours() {
        club()
        settings("Business hours")
        tap("Business day starts")
        compose.onNodeWithText("Hour").performTextReplacement("8")
        compose.onNodeWithText("Minute").performTextReplacement("30")
        tap("Set time")
        tap("Save business hours")
        settle()
        // Hour 8 and minute 30 are stored as 8 × 60 + 30 = 510 minutes.
        assertEquals(8 * 60 + 30, c.store.preferences().start)
    }

    @Test fun changingATablesGameFee() {
        val id = table().id
        club()
        settings("Game fees")
        tap("Edit prices & schedule")
        compose.onNodeWithText("Regular table price").performTextReplacement("25")
        tap("Save prices & schedule")
        settle()
        // The typed 25 is stored as 2500, an amount in hundredths.
        assertEquals(2500L, c.store.table(id)!!.regularPrice)
    }

    @Test fun changingTheLoyaltyRule() {
        club()
        settings("Loyalty rule")
        // The click switches loyalty off, which is why loyaltyEnabled is expected to be false.
        compose.onNodeWithContentDescription("Enable loyalty").performClick()
        compose.onNodeWithText("Days before unused points expire").performTextReplacement("90")
        tap("Save loyalty rule")
        settle()
        assertEquals(90 to false, c.store.preferences().run { expiryDays to loyaltyEnabled })
    }

    @Test fun aReportForAPeriodWithGames() {
        val ana = player("Ana"); val bob = player("Bob")
        val table = table()
        // Plays one game to the end before the UI opens: start, a 3 - 1 score from the TV, and
        // finish with Ana as winner.
        run { c.start(table, ana, bob, emptyList(), it) }
        tv!!.score(3, 1)
        run { c.finish(table, c.states.value[table.id]!!.frame, ana, false, onDone = it) }
        val none = "No completed regular games in this period. Try another date or table."
        club()
        // Today must list the game's table row and no empty message; Yesterday must show the
        // reverse.
        for ((period, games) in listOf("Today" to true, "Yesterday" to false)) {
            tap("Period"); tap(period); tap("Apply")
            compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("Table performance"))
            compose.onNodeWithText("MAD 10").apply { if (games) assertExists() else assertDoesNotExist() }
            compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("Period"))
            compose.onNodeWithText(none).apply { if (games) assertDoesNotExist() else assertExists() }
        }
    }

    @Test fun switchingToFrenchAndToArabic() {
        club()
        settings("Language")
        // The language picker is reached through test tags, since its labels change with the
        // language.
        compose.onNodeWithTag("activation-language").performClick()
        compose.onNodeWithTag("activation-language-fr").performClick()
        tap("Save language")
        settle()
        // Saving French relabels the page at once, including the save button itself, which is then
        // found by its French label.
        compose.onNodeWithText("Enregistrer la langue").assertExists()
        compose.onNodeWithContentDescription("Langue").assertExists()
        compose.onNodeWithTag("activation-language").performClick()
        compose.onNodeWithTag("activation-language-ar").performClick()
        tap("Enregistrer la langue")
        settle()
        assertEquals("ar", c.store.preferences().language)
        compose.onNodeWithText("المشاركة عبر الموقع").assertExists()
        compose.onNodeWithText("النسخ الاحتياطي والاستعادة").assertExists()
        // Right to left: the first of the two tabs sits on the right.
        val reports = button("التقارير").getBoundsInRoot(); val settings = button("الإعدادات").getBoundsInRoot()
        assertTrue(reports.left > settings.left)
    }

    @Test fun makingABackupFileAndRestoringIt() {
        player("Ana")
        // Collects the bytes the export writes, later fed back as the file to restore.
        val file = ByteArrayOutputStream()
        val uri = Uri.parse("content://documents/club-backup.bin")
        club()
        settings("Backup and restore")
        tap("Save full club backup")
        // Registered before the picker result is delivered, so the app's write lands in file.
        shadowOf(compose.activity.contentResolver).registerOutputStream(uri, file)
        pick(uri)
        settle()
        // Zed exists only after the backup, so restoring it must remove him.
        player("Zed")
        tap("Choose backup")
        shadowOf(compose.activity.contentResolver).registerInputStream(uri, ByteArrayInputStream(file.toByteArray()))
        pick(uri)
        settle()
        tap("Replace and restore")
        settle()
        assertEquals(listOf("Ana"), c.store.directory().map { it.name })
    }

    @Test fun aClubTournamentOfFourIsCreatedArrangedAndDeleted() {
        val names = listOf("Ana", "Bob", "Cy", "Dee")
        val numbers = names.map(::player)
        table()
        compose.setContent { ClubApp(controllerOverride = c) }
        tab("Tables")
        tap("Table 1")
        tap("Tournaments")
        tap("Create tournament")
        compose.onNodeWithText("Tournament name").performTextReplacement("Spring Cup")
        // Slots fill the two player buttons of each match: slot 0 is Player 1 of match 0, slot 1
        // Player 2 of match 0, slot 2 Player 1 of match 1, slot 3 Player 2 of match 1.
        names.forEachIndexed { slot, name ->
            compose.onAllNodes(hasText("Player ${slot % 2 + 1}") and hasClickAction())[slot / 2].performScrollTo().performClick()
            tap(name)
            tap("Select")
        }
        tap("Save tournament")
        settle()
        val saved = c.store.clubTournaments().single()
        // Player numbers of the round-one matches in bracket order, first and second player of
        // each, read from the saved tournament's detail JSON.
        fun opening() = objects(c.store.clubTournaments().single().detail().getJSONArray("matches"))
            .filter { it.getInt("round_number") == 1 }.sortedBy { it.getInt("bracket_position") }
            .flatMap { listOf(it.getLong("player1_number"), it.getLong("player2_number")) }
        // Filled in slot order, the opening pairs are Ana against Bob and Cy against Dee.
        assertEquals(numbers, opening())

        tap("Open bracket · Choose tables")
        tap("Arrange matchups")
        // Puts Cy as Player 2 of the first match; the expected order shows Bob moved into Cy's
        // former place, so the two swapped.
        compose.onAllNodes(hasText("Player 2") and hasClickAction()).onFirst().performClick()
        tap("Cy")
        tap("Select")
        tap("Save matchups")
        settle()
        assertEquals(listOf(numbers[0], numbers[2], numbers[1], numbers[3]), opening())

        // The first Delete bracket opens a confirmation whose own Delete bracket button is the
        // last match.
        compose.onAllNodes(hasText("Delete bracket") and hasClickAction()).onFirst().performClick()
        tap("Delete bracket")
        settle()
        assertFalse(c.store.clubTournaments().any { it.id == saved.id })
    }

    @Test fun activationOnTheWebsitePageIsRefused() {
        val https = LoopbackHttps()
        ClubWebsite(https, "account-password")
        val hosts = listOf("club.website", "club.service", "club.storage")
        // Points the website, service and storage host properties at the local HTTPS stub; they
        // are cleared in finally so other tests see none.
        hosts.forEach { System.setProperty(it, https.origin) }
        try {
            club()
            settings("Website sharing")
            tap("ACTIVATION")
            // The first tap, before a region is chosen, must not send any request.
            assertTrue(https.received.isEmpty())
            compose.onNodeWithTag("activation-region").performClick()
            compose.onNodeWithText("Search countries").performTextReplacement("MAD")
            compose.onNodeWithTag("activation-region-MA").performClick()
            settle()
            compose.onNodeWithText("Email or phone number").performTextReplacement("owner@club.example")
            compose.onNodeWithText("Activation code").performTextReplacement("482913")
            tap("ACTIVATION")
            compose.waitUntil(10_000) { compose.onAllNodes(hasText("This activation request was declined.")).fetchSemanticsNodes().isNotEmpty() }
            // Exactly one request, the tablet session POST, reaches the stub, and the refusal
            // leaves no token saved.
            assertEquals(listOf("POST /api/tablet/session"), https.received.map { it.first })
            assertEquals("", c.webSharing.config().token)
        } finally { https.close(); hosts.forEach(System::clearProperty) }
    }
}
