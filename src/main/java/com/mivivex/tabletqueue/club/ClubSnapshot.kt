package com.mivivex.tabletqueue.club

/**
 * Celý stav klubu, tak jak jej vidí aplikace.
 *
 * @property removedTables Smazané stoly, které zůstávají jen v historii.
 */
data class ClubSnapshot(
    val players: List<ClubPlayer> = emptyList(),
    val tables: List<ClubTable> = emptyList(),
    val games: List<ClubGame> = emptyList(),
    val rewards: List<ClubReward> = emptyList(),
    val target: Int = 5,
    val loyaltySince: Long = 0L,
    val preferences: ClubPreferences = ClubPreferences(),
    val tableActivity: List<WebTableActivity> = emptyList(),
    val breakRecords: List<BreakRecordNotice> = emptyList(),
    val dismissedRecordHeaders: Set<String> = emptySet(),
    val tournaments: List<ClubTournament> = emptyList(),
    val legacyRecovery: Boolean = false,
    val recoveryPublicationAllowed: Boolean = false,
    val removedTables: List<ClubTable> = emptyList(),
) {
    /** Živé i smazané stoly. */
    val historyTables: List<ClubTable>
        get() = tables + removedTables

    /** První rekord, jehož hlavička dosud nebyla zavřena. */
    val headerBreakRecord: BreakRecordNotice?
        get() = breakRecords.firstOrNull { it.key !in dismissedRecordHeaders }

    /**
     * Statistiky hráče [number] ze všech partií; [table] je volitelně omezí
     * na jeden stůl.
     */
    fun stats(number: Long, table: String? = null): PlayerStats {
        // A null table counts games from every table; otherwise only games whose tableId matches
        // are counted.
        val mine = games.filter { (table == null || it.tableId == table) && (it.p1 == number || it.p2 == number) }
        // A non-draw game with winner 0 counts in the total but as neither a win nor a loss, so
        // the three counts can sum to less than the total. Best break reads break1 when the player
        // is p1, else break2, and is 0 with no games.
        return PlayerStats(
            mine.size,
            mine.count { !it.draw && it.winner == number },
            mine.count { !it.draw && it.winner != 0L && it.winner != number },
            mine.count { it.draw },
            mine.maxOfOrNull { if (it.p1 == number) it.break1 else it.break2 } ?: 0,
        )
    }
}
