/*
 * Tests LanApi's player calls against a TvStandIn that is given pair code 12345. LanApi is set to
 * the same code before each test, and TvStandIn's use block closes it after the test.
 */
package com.mivivex.tabletqueue

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import stubs.tv.TvStandIn

class LanApiTest {
    private fun tv() = TvStandIn(pairCode = "12345", deviceId = "tv-1", probePort = 0, announcePort = 0)
        .also { LanApi.setPairCode("12345") }

    @Test
    fun createsAndListsPlayers() = runBlocking {
        tv().use { tv ->
            LanApi.createPlayer(tv.baseUrl, "Zoe", null, null)
            LanApi.createPlayer(tv.baseUrl, "ana", null, "data:image/png;base64,AA==")
            val players = LanApi.fetchPlayers(tv.baseUrl)
            // The listing is alphabetical regardless of case, so "ana" comes before "Zoe".
            assertEquals(listOf("ana", "Zoe"), players.map { it.name })
            // The image data URI comes back unchanged.
            assertEquals("data:image/png;base64,AA==", players[0].imageUri)
        }
    }

    @Test
    fun duplicatePlayerNameIsRefused() = runBlocking {
        tv().use { tv ->
            LanApi.createPlayer(tv.baseUrl, "Ana", null, null)
            // " ana " clashes with "Ana" once trimmed and case-folded, so the call throws, the
            // message names the duplicate, and only one player is stored.
            val refused = runCatching { LanApi.createPlayer(tv.baseUrl, " ana ", null, null) }.exceptionOrNull()
            assertTrue(refused?.message.orEmpty().contains("Duplicated player name"))
            assertEquals(1, LanApi.fetchPlayers(tv.baseUrl).size)
        }
    }
}
