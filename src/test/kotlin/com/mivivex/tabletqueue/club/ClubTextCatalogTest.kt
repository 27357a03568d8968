/*
 * Unit-tests ClubTextCatalog lookups and currencyText without Android: placeholder keys, exact
 * keys, case-insensitive matching and whole-word currency replacement.
 */
package com.mivivex.tabletqueue.club

import org.junit.Assert.assertEquals
import org.junit.Test

class ClubTextCatalogTest {
    @Test
    fun placeholderKeysCarryTheirCapturesAndExactKeysWin() {
        val catalog = ClubTextCatalog(mapOf("{0} players at {1}" to "{1} : {0} joueurs", "8 players at T1" to "Table pleine"))
        // {0} captures 8 and {1} captures T2, and the translation places them in its own order.
        assertEquals("T2 : 8 joueurs", catalog.text("8 players at T2", true))
        assertEquals("Table pleine", catalog.text("8 players at T1", true))
        // With false as the second argument, the source text comes back unchanged.
        assertEquals("8 players at T2", catalog.text("8 players at T2", false))
    }

    @Test
    fun arabicCatalogIgnoresCaseAndFallsBackToDateWords() {
        val catalog = ClubTextCatalog(mapOf("Players" to "\u0627\u0644\u0644\u0627\u0639\u0628\u0648\u0646"), ignoreCase = true)
        assertEquals("\u0627\u0644\u0644\u0627\u0639\u0628\u0648\u0646", catalog.text("PLAYERS", true))
        // No key matches the whole text, so only the month word is replaced and the number and
        // Market are kept.
        assertEquals("3 \u0645\u0627\u0631\u0633 Market", catalog.text("3 March Market", true))
    }

    @Test
    fun currencyTextReplacesOnlyTheWholeWordMad() {
        assertEquals("EUR 10 = 1 point, MADE by EUR", currencyText("MAD 10 = 1 point, MADE by \u062f\u0631\u0647\u0645", "EUR"))
    }
}
