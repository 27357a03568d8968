package com.mivivex.tabletqueue.club

/**
 * Remembers online TVs briefly so one lost announcement does not make a TV
 * appear offline. A TV is retained for 6.5 seconds after it was last recorded.
 * Loopback routes win: if the same TV is seen through both a real network and
 * 127.x, the loopback entry is kept.
 */
class TvPresenceCache(private val clock: () -> Long = { System.nanoTime() / 1_000_000L }) {
    private val seen = linkedMapOf<String, Pair<DiscoveredTv, Long>>()

    @Synchronized
    fun record(tv: DiscoveredTv) {
        val now = clock()
        val existing = seen[tv.device]
        // Replace the entry unless a fresh loopback entry with the same code exists and the new
        // sighting is not loopback, which keeps the 127.x route.
        if (existing == null ||
            now - existing.second > 6_500L ||
            existing.first.code != tv.code ||
            !existing.first.host.startsWith("127.") ||
            tv.host.startsWith("127.")) {
            seen[tv.device] = tv to now
        }
    }

    @Synchronized
    fun all(): List<DiscoveredTv> {
        val now = clock()
        // Expired entries are dropped only on read, so a TV stays listed until 6.5 seconds after
        // its last record.
        seen.entries.removeAll { now - it.value.second > 6_500L }
        return seen.values.map { it.first }.sortedBy { it.device }
    }

    /** TVs matching the given code and device; a blank argument matches any, both blank match none. */
    @Synchronized
    fun current(code: String, device: String): List<DiscoveredTv> {
        val now = clock()
        seen.entries.removeAll { now - it.value.second > 6_500L }
        // Pruning happens first, so expired TVs are cleared even when both filters are blank.
        if (code.isBlank() && device.isBlank()) return emptyList()
        return seen.values.map { it.first }
            .filter { (code.isBlank() || it.code == code) && (device.isBlank() || it.device == device) }
            .sortedBy { it.device }
    }
}
