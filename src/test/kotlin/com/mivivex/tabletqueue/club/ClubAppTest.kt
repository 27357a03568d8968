/*
 * Checks ClubApp's navigation shell by clicking its bottom tabs and drawer and asserting which
 * page or state follows. Most tests call start() first. It writes one table to a ClubStore and
 * closes it, then builds the controller that the app receives, so the controller sees that table.
 * The switch lambda it provides records a jump to the single-TV app.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.espresso.Espresso
import com.caltevio.licensing.SignedLicenseGate
import com.mivivex.tabletqueue.LocalAppSwitch
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** ClubApp's shell on a controller behind the licence gate (no polling, a gate with no lease). */
@RunWith(RobolectricTestRunner::class)
class ClubAppTest {
    @get:Rule val compose = createComposeRule()
    private val context = RuntimeEnvironment.getApplication()
    /**
     * lateinit because one test runs the app without a controller; close() checks before closing.
     */
    private lateinit var c: ClubController

    @After fun close() { if (::c.isInitialized) c.close() }

    // One saved table, then the app on a controller that holds no lease and does not poll.
    private fun start() {
        // The store is closed before the controller opens the same data.
        ClubStore(context).apply { saveTable(ClubTable("t1", "Table 1", "tv-1", "127.0.0.1", 8787, "abc")); close() }
        c = ClubController(context, pollEnabled = false, licenseGate = SignedLicenseGate())
        compose.setContent { CompositionLocalProvider(LocalAppSwitch provides { switched = true }) { ClubApp(controllerOverride = c) } }
    }
    /**
     * Set by the LocalAppSwitch lambda given in start().
     */
    private var switched = false

    private fun tab(label: String) = compose.onNode(hasText(label) and isSelectable()).performClick()

    @Test fun bottomTabsSwitchPages() {
        start()
        tab("Players")
        compose.onNodeWithText("Club player directory").assertExists()
        tab("History")
        compose.onNodeWithText("No games yet").assertExists()
        tab("Club")
        compose.onNodeWithText("Club is locked").assertExists()
    }

    @Test fun tablesTabOpensTheDrawerWithTheTables() {
        start()
        tab("Tables")
        // Nodes inside the drawer, recognised by an ancestor that carries a pane title.
        val inDrawer = hasAnyAncestor(SemanticsMatcher.keyIsDefined(SemanticsProperties.PaneTitle))
        compose.onNode(hasText("All tables") and inDrawer).assertExists()
        compose.onNode(hasText("Table 1") and inDrawer).assertExists()
        compose.onNode(hasText("Single-TV tablet") and inDrawer).performClick()
        // The Single-TV tablet entry calls the app switch.
        assertTrue(switched)
    }

    @Test fun leavingTheClubTabLocksTheClub() {
        start()
        tab("Club")
        // The test expects this password to unlock the tab.
        compose.onNodeWithText("Admin password").performTextReplacement("admin")
        compose.onNode(hasText("Unlock Club") and hasClickAction()).performClick()
        compose.onNodeWithText("Reports").assertExists()
        tab("Players")
        // Moving to another tab clears the unlock on the controller.
        assertFalse(c.clubUnlocked.value)
    }

    @Test fun backClosesTheOpenEditor() {
        start()
        tab("Players")
        compose.onNodeWithText("Create player").performClick()
        compose.onNodeWithText("New club profile").assertExists()
        // A system back press closes the editor rather than the activity.
        Espresso.pressBack()
        compose.onNodeWithText("New club profile").assertDoesNotExist()
    }

    @Test fun withoutOverrideTheLicenceScreenShows() {
        // Without controllerOverride the activation screen is expected first.
        compose.setContent { ClubApp() }
        compose.onNodeWithText("Tablet activation").assertExists()
        // Choosing Arabic on the licence screen turns its texts Arabic.
        compose.onNodeWithTag("activation-language").performClick()
        compose.onNodeWithTag("activation-language-ar").performClick()
        // The language change may take time to apply, so the Arabic title is awaited for up to 5
        // seconds.
        compose.waitUntil(5_000) { compose.onAllNodesWithText("تفعيل الجهاز اللوحي").fetchSemanticsNodes().isNotEmpty() }
    }
}
