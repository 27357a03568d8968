/*
 * Declares three Compose font families from bundled font resources: a sans family with regular,
 * semibold and bold weights, a display family with one semibold weight, and an Arabic family with
 * the same three weights.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import com.mivivex.tabletqueue.R

val ClubSans = FontFamily(
  Font(R.font.club_manrope_regular, FontWeight.Normal),
  Font(R.font.club_manrope_semibold, FontWeight.SemiBold),
  Font(R.font.club_manrope_bold, FontWeight.Bold)
)
val ClubDisplay = FontFamily(
  Font(R.font.club_barlow_semibold, FontWeight.SemiBold)
)

val ClubArabic = FontFamily(
  Font(R.font.club_arabic_regular, FontWeight.Normal),
  Font(R.font.club_arabic_semibold, FontWeight.SemiBold),
  Font(R.font.club_arabic_bold, FontWeight.Bold)
)
