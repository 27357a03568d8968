package com.mivivex.tabletqueue

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.tv.TvStandIn

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h900dp")
class TabletAppTest {
    @get:Rule val compose = createComposeRule()
    // Announces itself to the tablet's discovery port on 127.0.0.1 only.
    private val tv = TvStandIn(pairCode = "12345", deviceId = "tv-1", probePort = 0)

    @After fun stop() = tv.close()

    private fun seed(vararg names: String) = runBlocking {
        LanApi.setPairCode(tv.pairCode)
        names.map { name -> LanApi.createPlayer(tv.baseUrl, name, null, null) }
        LanApi.fetchPlayers(tv.baseUrl).associate { it.name to it.id }
    }

    private fun waitFor(text: String) =
        compose.waitUntil(20_000) { compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }

    private fun field(label: String) = compose.onNode(hasSetTextAction() and hasText(label))
    // The nav bar comes first where a home tile repeats its label.
    private fun click(text: String) = compose.onAllNodes(hasText(text)).onFirst().performClick()

    private fun pair() {
        compose.setContent { TabletApp() }
        field("Pairing code").performTextInput(tv.pairCode)
        click("Pair now")
        waitFor("LAN connected")
    }

    @Test
    fun pairsByFiveDigitCodeThenListsTheTvsPlayers() {
        seed("Ana", "Bob")
        compose.setContent { TabletApp() }
        field("Pairing code").performTextInput("123")
        click("Pair now")
        waitFor("Pairing code must be exactly 5 digits")
        compose.onNodeWithText("LAN offline").assertExists()
        field("Pairing code").performTextClearance()
        field("Pairing code").performTextInput(tv.pairCode)
        click("Pair now")
        waitFor("LAN connected")
        click("Players")
        waitFor("Ana")
        waitFor("Bob")
    }

    @Test
    fun addsPlayerAndRefusesDuplicateName() {
        pair()
        click("Players")
        field("Player name").performTextInput("Cleo")
        click("Add player")
        waitFor("W0  L0  D0")
        field("Player name").performTextInput("cleo")
        click("Add player")
        waitFor("Duplicated player name")
        compose.onNodeWithText("Add player").assertIsNotEnabled()
    }
}
