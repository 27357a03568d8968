package com.mivivex.tabletqueue

import androidx.compose.ui.graphics.Color

/**
 * Every color is a required constructor parameter with no default, so a scheme must supply all of
 * them; copy() builds a variant that changes only some.
 */
internal data class TabletColorsScheme(
    val Burgundy: Color,
    val BurgundyDark: Color,
    val BurgundyLight: Color,
    val BurgundyVeryLight: Color,
    val Gold: Color,
    val GoldLight: Color,
    val GoldDark: Color,
    val GoldSoft: Color,
    val DarkSurface: Color,
    val DarkSurfaceVariant: Color,
    val DarkSurfaceElevated: Color,
    val MediumGray: Color,
    val LightGray: Color,
    val OffWhite: Color,
    val White: Color,
    val Surface: Color,
    val SuccessGreen: Color,
    val ErrorRed: Color,
    val WarningOrange: Color,
    val AccentMatch: Color,
    val AccentPlayers: Color,
    val AccentTournaments: Color,
    val AccentRecent: Color,
    val BackgroundStart: Color,
    val BackgroundMid: Color,
    val BackgroundEnd: Color,
    val NavBarColor: Color
)
