/*
 * Checks under Robolectric that TimeSheet shows its French text and hands its confirm callback a
 * minute count; each test renders the sheet with 425 minutes and the callback stores the picked
 * value in selected.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ClubKitScreenTest {
    @get:Rule val compose = createComposeRule()

    /**
     * Null until TimeSheet's confirm callback runs; JUnit builds a new instance for each test, so
     * a value never carries over to the next test.
     */
    private var selected: Int? = null

    private fun showTimeSheet() = compose.setContent {
        MiviVexTheme("fr") {
            CompositionLocalProvider(LocalClubFrench provides true) {
                TimeSheet("Début", 425, {}) { selected = it }
            }
        }
    }

    @Test
    fun timeSheetSpeaksFrenchAndReturnsMinutes() {
        showTimeSheet()
        compose.onNodeWithText("Choisissez l’heure au format 24 heures.").assertExists()
        compose.onNodeWithText("Confirmer").performClick()
        // 425 minutes is 7 h 05, so the hour field shows 07. Confirming without an edit must give
        // back the same 425.
        assertEquals(425, selected)
    }

    @Test
    fun hourOutsideTheDayDisablesConfirm() {
        showTimeSheet()
        // 25 is past the last hour of a 24-hour day, so confirming must be disabled.
        compose.onNodeWithText("07").performTextReplacement("25")
        compose.onNodeWithText("Confirmer").assertIsNotEnabled()
    }
}
