/*
 * Groups the whole palette into one immutable value of Compose colors: brand burgundy and gold
 * shades, dark surfaces, grays, status colors, per-section accents, three background stops and the
 * navigation bar color.
 */
package com.mivivex.tabletqueue

import androidx.compose.ui.graphics.Color

/**
 * Two schemes with the same colors compare equal, and copy() can derive a variant by replacing
 * single fields.
 */
internal data class TabletColorsScheme(
    val burgundy: Color,
    val burgundyDark: Color,
    val BurgundyLight: Color,
    val BurgundyVeryLight: Color,
    val gold: Color,
    val GoldLight: Color,
    val goldDark: Color,
    val goldSoft: Color,
    val darkSurface: Color,
    val DarkSurfaceVariant: Color,
    val darkSurfaceElevated: Color,
    val mediumGray: Color,
    val lightGray: Color,
    val offWhite: Color,
    val White: Color,
    val Surface: Color,
    val successGreen: Color,
    val errorRed: Color,
    val warningOrange: Color,
    val accentMatch: Color,
    val accentPlayers: Color,
    val accentTournaments: Color,
    val accentRecent: Color,
    val backgroundStart: Color,
    val backgroundMid: Color,
    val backgroundEnd: Color,
    val navBarColor: Color
)
