/*
 * Names each top-level screen the tablet app can show, nine in all.
 */
package com.mivivex.tabletqueue

internal enum class TabletScreen {
    HOME,
    START_MATCH,
    DASHBOARD,
    PLAYERS,
    TOURNAMENT_CREATE,
    TOURNAMENT_LIST,
    TOURNAMENT_BRACKET,
    RECENT_GAMES,
    ADMIN
}
