/*
 * Lists the orderings playerRankings applies: best break, loyalty stamps or name.
 */
package com.mivivex.tabletqueue.club

enum class PlayerRankingSort { MAX_BREAK, LOYALTY_POINTS, NAME }
