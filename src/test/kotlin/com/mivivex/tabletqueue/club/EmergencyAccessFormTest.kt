/*
 * Renders ClubApp with licence enforcement on and a SignedLicenseGate, enters a wrong emergency
 * code and submits it. It waits up to 5 seconds for the refusal text, then checks that the
 * controller's licensing is still not active.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.caltevio.licensing.SignedLicenseGate
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The licence screen's emergency form, on a controller whose gate holds no lease. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w800dp-h1280dp")
class EmergencyAccessFormTest {
    @get:Rule val compose = createComposeRule()
    private val c = ClubController(RuntimeEnvironment.getApplication(), pollEnabled = false, licenseGate = SignedLicenseGate())

    @After fun close() = c.close()

    @Test fun wrongEmergencyCodeIsRefused() {
        compose.setContent { ClubApp(controllerOverride = c, enforceLicense = true) }
        compose.onNodeWithText("Use an emergency code").performClick()
        compose.onNode(hasContentDescription("Emergency access code")).performTextInput("11111")
        compose.onNodeWithTag("emergency-code-submit").performClick()
        // waitUntil polls the semantics tree, so the later assertExists runs only after the
        // refusal message has shown up.
        compose.waitUntil(5_000) { compose.onAllNodes(hasText("Code not accepted", substring = true)).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("Code not accepted", substring = true).assertExists()
        // A refused code must leave licensing inactive, not just show the message.
        assertFalse(c.licensing.active.value)
    }
}
