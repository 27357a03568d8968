/*
 * Tests that PlayerNames folds different spellings of a name into one key, and that it refuses
 * unusable names.
 */
package com.mivivex.club

import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

class PlayerNamesTest {
    @Test fun namesFoldToOneIdentity() {
        // A full-width letter, repeated spaces, padding and case all fold to the same key.
        assertEquals("Ａli  Ben".let(PlayerNames::key), PlayerNames.key(" ali ben "))
        assertEquals("Ali Ben", PlayerNames.validate("Ali\u00a0\tBen"))
    }

    @Test fun emptyLongAndInvisibleNamesAreRefused() {
        // A blank name, a 61-character name and a zero-width space are each refused.
        for (bad in listOf("   ", "x".repeat(61), "Ali\u200bBen")) {
            assertThrows(IllegalArgumentException::class.java) { PlayerNames.validate(bad) }
        }
    }
}
