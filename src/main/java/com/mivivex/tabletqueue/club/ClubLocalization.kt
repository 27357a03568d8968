/*
 * Provides the club app's Compose localization helpers. Two composition locals carry the active
 * language (default fr) and currency label (default DH). UiText and UiIcon are the drawing entry
 * points, and both send their strings through uiString, which reads the cached catalog from
 * clubCatalog. UiText also shrinks sizes on phone layouts and switches to the Arabic font for
 * Arabic-script output, while UiIcon flips directional arrows in right-to-left layouts.
 * currencyText and arabicDateText are plain string rewrites that need no composition; the latter
 * depends on the word table and pattern declared at the end of the file.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.material3.Icon
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp

/**
 * Built with staticCompositionLocalOf, so providing a new value recomposes the whole subtree under
 * the provider, not only the readers; the default applies when no provider is present.
 */
internal val LocalClubLanguage = staticCompositionLocalOf { "fr" }
internal val LocalClubCurrency = staticCompositionLocalOf { "DH" }

/**
 * The word boundaries bind only to MAD because alternation has the lowest precedence. With
 * currency "DH", "120 MAD" becomes "120 DH" and "MADE" is left alone, while the Arabic-script word
 * is replaced wherever it appears.
 */
internal fun currencyText(text: String, currency: String): String =
    text.replace(Regex("\\bMAD\\b|درهم"), currency)

@Composable
internal fun clubCatalog(): ClubTextCatalog {
    val context = LocalContext.current
    val language = LocalClubLanguage.current
    // Keyed on the application context and the language, so the catalog is read once per language
    // and reused across recompositions; switching language triggers a fresh read.
    return remember(context.applicationContext, language) { ClubTextCatalog.read(context.applicationContext, language) }
}

@Composable
internal fun uiString(text: String): String {
    val catalog = clubCatalog()
    // The flag handed to the catalog is true when LocalClubFrench is set or the language is
    // Arabic.
    val french = LocalClubFrench.current || LocalClubLanguage.current == "ar"
    return catalog.text(text, french)
}

// Only text containing a digit, or a bare month/day name, is translated to Arabic.
internal fun arabicDateText(value: String): String {
    // The early exit returns plain text unchanged: "Hello" never reaches the regex, while "Monday"
    // or "12 Mar" do.
    if (value.none { it.isDigit() } && arabicDateWords.keys.none { it.equals(value, ignoreCase = true) }) return value
    // Each match is looked up case-insensitively, so "MARCH" and "march" map alike; a match with
    // no key keeps its original text.
    return arabicDatePattern.replace(value) { match ->
        arabicDateWords.entries.firstOrNull { it.key.equals(match.value, ignoreCase = true) }?.value ?: match.value
    }
}

@Composable
internal fun UiText(
    text: String,
    modifier: Modifier = Modifier,
    color: Color = Color.Unspecified,
    fontSize: TextUnit = TextUnit.Unspecified,
    fontStyle: FontStyle? = null,
    fontWeight: FontWeight? = null,
    fontFamily: FontFamily? = null,
    letterSpacing: TextUnit = TextUnit.Unspecified,
    textDecoration: TextDecoration? = null,
    textAlign: TextAlign? = null,
    lineHeight: TextUnit = TextUnit.Unspecified,
    overflow: TextOverflow = TextOverflow.Clip,
    softWrap: Boolean = true,
    maxLines: Int = Int.MAX_VALUE,
    minLines: Int = 1,
    style: TextStyle = LocalTextStyle.current,
    translate: Boolean = true,
) {
    val phoneText = phoneLayout()
    // On phones the size shrinks by ten percent with a 12 sp floor: 16 sp becomes 14.4 sp, and 13
    // sp would give 11.7 sp, so it is raised to 12. Unspecified sizes pass through, so the style's
    // size still applies.
    val responsiveSize = if (phoneText && fontSize != TextUnit.Unspecified) (fontSize.value * 0.90f).coerceAtLeast(12f).sp else fontSize
    // Line height scales by the same factor but has no floor, so 20 sp becomes 18 sp.
    val responsiveLineHeight = if (phoneText && lineHeight != TextUnit.Unspecified) (lineHeight.value * 0.90f).sp else lineHeight
    // With translate set to false, the catalog lookup is skipped entirely.
    val rendered = if (translate) uiString(text) else text
    // The script check below runs on the rendered text, so a Latin string left untranslated in
    // Arabic mode keeps the caller's font.
    val language = LocalClubLanguage.current
    // Arabic script (U+0600..U+06FF) needs the Arabic club font.
    val appliedFont = if (language == "ar" && rendered.any { it.code in 0x0600..0x06FF }) ClubArabic else fontFamily
    // Arguments are passed by position, so reordering them would silently swap values of matching
    // types; style is named because it follows the defaulted parameters.
    Text(
        rendered,
        modifier,
        color,
        responsiveSize,
        fontStyle,
        fontWeight,
        appliedFont,
        letterSpacing,
        textDecoration,
        textAlign,
        responsiveLineHeight,
        overflow,
        softWrap,
        maxLines,
        minLines,
        style = style,
    )
}

@Composable
internal fun UiIcon(imageVector: ImageVector, contentDescription: String?, modifier: Modifier = Modifier, tint: Color = LocalContentColor.current) {
    val direction = LocalLayoutDirection.current
    // Directional icons are mirrored in right-to-left layouts.
    val mirrored = direction == LayoutDirection.Rtl && imageVector.name in setOf(
        "Outlined.ChevronLeft",
        "Outlined.ChevronRight",
        "Outlined.ArrowForward",
        "Outlined.ArrowBack",
        "Outlined.KeyboardArrowLeft",
        "Outlined.KeyboardArrowRight",
    )
    // A null description stays null and a non-null one is translated. The flip is chained after
    // the caller's modifier, so it mirrors only the drawing and leaves the layout size unchanged.
    Icon(imageVector, contentDescription?.let { uiString(it) }, if (mirrored) modifier.graphicsLayer { scaleX = -1f } else modifier, tint)
}

/**
 * Full names and three-letter abbreviations map to the same values; May has no separate short form
 * because it is already three letters.
 */
private val arabicDateWords = mapOf(
    "January" to "\u064a\u0646\u0627\u064a\u0631",
    "February" to "\u0641\u0628\u0631\u0627\u064a\u0631",
    "March" to "\u0645\u0627\u0631\u0633",
    "April" to "\u0623\u0628\u0631\u064a\u0644",
    "May" to "\u0645\u0627\u064a\u0648",
    "June" to "\u064a\u0648\u0646\u064a\u0648",
    "July" to "\u064a\u0648\u0644\u064a\u0648",
    "August" to "\u0623\u063a\u0633\u0637\u0633",
    "September" to "\u0633\u0628\u062a\u0645\u0628\u0631",
    "October" to "\u0623\u0643\u062a\u0648\u0628\u0631",
    "November" to "\u0646\u0648\u0641\u0645\u0628\u0631",
    "December" to "\u062f\u064a\u0633\u0645\u0628\u0631",
    "Jan" to "\u064a\u0646\u0627\u064a\u0631",
    "Feb" to "\u0641\u0628\u0631\u0627\u064a\u0631",
    "Mar" to "\u0645\u0627\u0631\u0633",
    "Apr" to "\u0623\u0628\u0631\u064a\u0644",
    "Jun" to "\u064a\u0648\u0646\u064a\u0648",
    "Jul" to "\u064a\u0648\u0644\u064a\u0648",
    "Aug" to "\u0623\u063a\u0633\u0637\u0633",
    "Sep" to "\u0633\u0628\u062a\u0645\u0628\u0631",
    "Oct" to "\u0623\u0643\u062a\u0648\u0628\u0631",
    "Nov" to "\u0646\u0648\u0641\u0645\u0628\u0631",
    "Dec" to "\u062f\u064a\u0633\u0645\u0628\u0631",
    "Monday" to "\u0627\u0644\u0625\u062b\u0646\u064a\u0646",
    "Tuesday" to "\u0627\u0644\u062b\u0644\u0627\u062b\u0627\u0621",
    "Wednesday" to "\u0627\u0644\u0623\u0631\u0628\u0639\u0627\u0621",
    "Thursday" to "\u0627\u0644\u062e\u0645\u064a\u0633",
    "Friday" to "\u0627\u0644\u062c\u0645\u0639\u0629",
    "Saturday" to "\u0627\u0644\u0633\u0628\u062a",
    "Sunday" to "\u0627\u0644\u0623\u062d\u062f",
    "Mon" to "\u0627\u0644\u0625\u062b\u0646\u064a\u0646",
    "Tue" to "\u0627\u0644\u062b\u0644\u0627\u062b\u0627\u0621",
    "Wed" to "\u0627\u0644\u0623\u0631\u0628\u0639\u0627\u0621",
    "Thu" to "\u0627\u0644\u062e\u0645\u064a\u0633",
    "Fri" to "\u0627\u0644\u062c\u0645\u0639\u0629",
    "Sat" to "\u0627\u0644\u0633\u0628\u062a",
    "Sun" to "\u0627\u0644\u0623\u062d\u062f",
)

/**
 * Builds one case-insensitive alternation from every escaped key, wrapped in word boundaries, so
 * "Jan" cannot match inside "January". It must stay below the table, because top-level values
 * initialize in file order.
 */
private val arabicDatePattern = Regex(
    "\\b(" + arabicDateWords.keys
        .joinToString("|") { Regex.escape(it) } + ")\\b",
    RegexOption.IGNORE_CASE
)
