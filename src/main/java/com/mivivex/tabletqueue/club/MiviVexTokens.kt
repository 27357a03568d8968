/*
 * Central design constants for the Compose UI: opaque colours, control heights, corner sizes,
 * animation timings, spacing and text sizes. Colours sit at top level, and the rest are grouped in
 * nested objects read as MiviVexTokens.Space.Page and so on.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Colours are written as 0xAARRGGBB with alpha FF, so every token is fully opaque. gold and Accent
 * hold the same value, as do header and OnCredential. They are separate fields, so editing one
 * leaves its twin unchanged.
 */
object MiviVexTokens {
    val Primary = Color(0xFFB44700)
    val header = Color(0xFF081924)
    val PrimaryContainer = Color(0xFFFFE7CE)
    val Canvas = Color(0xFFF6EEE2)
    val surface = Color(0xFFFFFCF6)
    val container = Color(0xFFEDE3D6)
    val ControlOutline = Color(0xFF7C858A)
    val Ink = Color(0xFF071722)
    val Muted = Color(0xFF506371)
    val Outline = Color(0xFFD9CDBB)
    val Positive = Color(0xFF24604C)
    val live = Color(0xFF203E35)
    val positiveContainer = Color(0xFFE2EEE5)
    val Amber = Color(0xFF744E0A)
    val gold = Color(0xFFF56C0D)
    val Achievement = Color(0xFFFFF0CA)
    val error = Color(0xFFC84036)
    val errorContainer = Color(0xFFF8E4E4)
    val OnErrorContainer = Color(0xFFA52D25)
    val Disabled = Color(0xFFE5DFD8)
    val onDisabled = Color(0xFF596773)
    val Credential = Color(0xFFEAE0CF)
    val OnCredential = Color(0xFF081924)
    val Time = Color(0xFF235B7A)
    val TimeContainer = Color(0xFFE6EFF4)
    val Accent = Color(0xFFF56C0D)

    /**
     * Touch and PrimaryHeight are Dp, so they scale with screen density.
     */
    val Touch = 48.dp
    val PrimaryHeight = 56.dp

    /**
     * Plain Dp values, not Shape instances, so callers build the shape themselves.
     */
    object Shape {
        val Card = 16.dp
        val Field = 12.dp
        val Action = 14.dp
        val Pressed = 10.dp
    }

    /**
     * Plain Int constants with no unit attached, and const allows use where compile-time values
     * are required.
     */
    object Motion {
        const val Short = 150
        const val Standard = 220
    }

    /**
     * Ascending scale from 4 to 32 dp, in steps of 4 up to 16 and steps of 8 after.
     */
    object Space {
        val Detail = 4.dp
        val Small = 8.dp
        val Medium = 12.dp
        val Group = 16.dp
        val Page = 24.dp
        val Large = 32.dp
    }

    /**
     * sp values follow the user's font scale, and compactScore is the smaller alternative to
     * score, 52 versus 64.
     */
    object Type {
        val Page = 32.sp
        val Section = 22.sp
        val Body = 16.sp
        val Label = 14.sp
        val Caption = 13.sp
        val score = 64.sp
        val compactScore = 52.sp
    }
}
