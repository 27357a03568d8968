/*
 * Names the three views of a tournament page: create, list or bracket.
 */
package com.mivivex.tabletqueue

internal enum class TournamentPageMode {
    CREATE,
    LIST,
    BRACKET
}
