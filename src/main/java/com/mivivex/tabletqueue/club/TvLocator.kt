package com.mivivex.tabletqueue.club

/** Discovery boundary for finding TVs by pair code or device id. */
interface TvLocator {
    fun current(code: String, device: String = ""): List<DiscoveredTv>
    /**
     * Unlike current, suspends while scanning for matching TVs.
     */
    suspend fun find(code: String, device: String = ""): List<DiscoveredTv>
}
