package com.mivivex.tabletqueue.club

import android.net.Uri
import android.os.Looper
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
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
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.tv.TvStandIn
import stubs.web.ClubWebsite
import stubs.web.LoopbackHttps

/** The Club tab's pages on a real controller and ClubStore, behind the licence gate's seams. */
@RunWith(RobolectricTestRunner::class)
class ClubAdminScreenTest {
    @get:Rule val compose = createComposeRule()
    private val context = RuntimeEnvironment.getApplication()
    private val c = ClubController(context, pollEnabled = false, licenseGate = SignedLicenseGate())
    private var tv: TvStandIn? = null

    @After fun close() { c.close(); tv?.close() }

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
        do { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idle(); compose.waitForIdle() } while (c.busy.value)
        check(!c.lastActionFailed.value) { c.message.value.orEmpty() }
    }
    private fun player(name: String): Long { var n = 0L; run { done -> c.createPlayer(name, null, null) { n = it; done() } }; return n }
    private fun button(text: String): SemanticsNodeInteraction = compose.onAllNodes(hasText(text) and hasClickAction()).onLast()
    // Sheets and pages scroll; a button below their fold is scrolled to before the click.
    private fun tap(text: String) = button(text).apply { runCatching { performScrollTo() } }.performClick()
    private fun table(): String {
        tv = TvStandIn(pairCode = "ABC123", deviceId = "tv-1")
        run { c.connect(null, "Table 1", "abc-123", 1000, it) }
        return c.store.snapshot().tables.single().id
    }

    private fun admin() = compose.setContent {
        val club by c.club.collectAsState()
        val busy by c.busy.collectAsState()
        ClubAdminScreen(club, c, busy, { _, _ -> }, {}, {}, {})
    }.also { c.unlockClub("owner password") }
    private fun settings(row: String) {
        settle(); tap("Settings")
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(row)); tap(row)
    }

    @Test fun unlockingTheClubTab() {
        compose.setContent { ClubUnlockScreen(c) }
        compose.onNodeWithText("Admin password").performTextReplacement("owner password")
        tap("Unlock Club")
        assertTrue(c.clubUnlocked.value)
    }

    @Test fun changingBusinessHours() {
        admin()
        settings("Business hours")
        tap("Business day starts")
        compose.onNodeWithText("Hour").performTextReplacement("8")
        compose.onNodeWithText("Minute").performTextReplacement("30")
        tap("Set time")
        tap("Save business hours")
        settle()
        assertEquals(8 * 60 + 30, c.store.preferences().start)
    }

    @Test fun changingATablesGameFee() {
        val id = table()
        admin()
        settings("Game fees")
        tap("Edit prices & schedule")
        compose.onNodeWithText("Regular table price").performTextReplacement("25")
        tap("Save prices & schedule")
        settle()
        assertEquals(2500L, c.store.table(id)!!.regularPrice)
    }

    @Test fun changingTheLoyaltyRule() {
        admin()
        settings("Loyalty rule")
        compose.onNodeWithContentDescription("Enable loyalty").performClick()
        compose.onNodeWithText("Days before unused points expire").performTextReplacement("90")
        tap("Save loyalty rule")
        settle()
        assertEquals(90 to false, c.store.preferences().run { expiryDays to loyaltyEnabled })
    }

    @Test fun aReportForAPeriodWithGames() {
        val ana = player("Ana"); val bob = player("Bob")
        val table = c.store.table(table())!!
        run { c.start(table, ana, bob, emptyList(), it) }
        tv!!.score(3, 1)
        run { c.finish(table, c.states.value[table.id]!!.frame, ana, false, onDone = it) }
        admin()
        tap("Period")
        tap("Today")
        tap("Apply")
        compose.waitForIdle()
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("Table performance"))
        compose.onNodeWithText(clubMoney(c.store.snapshot().games.sumOf(c.store.preferences()::revenue))).assertExists()
        compose.onNodeWithText("No completed regular games in this period. Try another date or table.").assertDoesNotExist()
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("Period"))
        tap("Period")
        tap("Yesterday")
        tap("Apply")
        compose.onNodeWithText("No completed regular games in this period. Try another date or table.").assertExists()
    }

    @Test fun switchingLanguage() {
        admin()
        settings("Language")
        for (code in listOf("fr", "ar")) {
            compose.onNodeWithTag("activation-language").performClick()
            compose.onNodeWithTag("activation-language-$code").performClick()
            tap("Save language")
            settle()
            assertEquals(code, c.store.preferences().language)
        }
    }

    @Test fun makingABackupFileAndRestoringIt() {
        player("Ana")
        val file = ByteArrayOutputStream()
        val uri = Uri.parse("content://documents/club-backup.bin")
        var preview by mutableStateOf<ClubRestorePreview?>(null)
        compose.setContent {
            val club by c.club.collectAsState(); val busy by c.busy.collectAsState()
            c.unlockClub("owner password")
            ClubAdminScreen(club, c, busy, { _, _ -> }, { shadowOf(context.contentResolver).registerOutputStream(uri, file); c.export(uri) }, {
                shadowOf(context.contentResolver).registerInputStream(uri, ByteArrayInputStream(file.toByteArray()))
                c.prepareRestore(uri, { preview = it }, {})
            }, {})
            preview?.let { RestoreBackupSheet(it, busy, { preview = null }) { c.restorePrepared(it) { preview = null } } }
        }
        settings("Backup and restore")
        tap("Save full club backup")
        settle()
        player("Zed")
        tap("Choose backup")
        settle()
        tap("Replace and restore")
        settle()
        assertEquals(listOf("Ana"), c.store.directory().map { it.name })
    }

    @Test fun aClubTournamentOfFourIsCreatedArrangedAndDeleted() {
        val names = listOf("Ana", "Bob", "Cy", "Dee")
        val numbers = names.map(::player)
        compose.setContent {
            val club by c.club.collectAsState()
            ClubTournamentHub(club, c) {}
        }
        tap("Create tournament")
        compose.onNodeWithText("Tournament name").performTextReplacement("Spring Cup")
        names.forEachIndexed { slot, name ->
            compose.onAllNodes(hasText("Player ${slot % 2 + 1}") and hasClickAction())[slot / 2].performScrollTo().performClick()
            tap(name)
            tap("Select")
        }
        tap("Save tournament")
        settle()
        val saved = c.store.clubTournaments().single()
        fun opening() = objects(c.store.clubTournaments().single().detail().getJSONArray("matches"))
            .filter { it.getInt("round_number") == 1 }.sortedBy { it.getInt("bracket_position") }
            .flatMap { listOf(it.getLong("player1_number"), it.getLong("player2_number")) }
        assertEquals(numbers, opening())

        tap("Open bracket · Choose tables")
        tap("Arrange matchups")
        compose.onAllNodes(hasText("Player 2") and hasClickAction()).onFirst().performClick()
        tap("Cy")
        tap("Select")
        tap("Save matchups")
        settle()
        assertEquals(listOf(numbers[0], numbers[2], numbers[1], numbers[3]), opening())

        compose.onAllNodes(hasText("Delete bracket") and hasClickAction()).onFirst().performClick()
        tap("Delete bracket")
        settle()
        assertFalse(c.store.clubTournaments().any { it.id == saved.id })
    }

    @Test fun activationOnTheWebsitePageIsRefused() {
        val https = LoopbackHttps()
        ClubWebsite(https, "account-password")
        val hosts = listOf("club.website", "club.service", "club.storage")
        hosts.forEach { System.setProperty(it, https.origin) }
        try {
            compose.setContent { WebsiteSharingPage(c, c.busy.collectAsState().value) {} }
            tap("ACTIVATION")
            assertTrue(https.received.isEmpty())
            compose.onNodeWithTag("activation-region").performClick()
            compose.onNodeWithText("Search countries").performTextReplacement("MAD")
            compose.onNodeWithTag("activation-region-MA").performClick()
            settle()
            compose.onNodeWithText("Email or phone number").performTextReplacement("owner@club.example")
            compose.onNodeWithText("Activation code").performTextReplacement("482913")
            tap("ACTIVATION")
            while (!c.lastActionFailed.value) { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idle() }
            assertEquals("This activation request was declined.", c.message.value)
            assertEquals(listOf("POST /api/tablet/session"), https.received.map { it.first })
            assertEquals("", c.webSharing.config().token)
        } finally { https.close(); hosts.forEach(System::clearProperty) }
    }
}
