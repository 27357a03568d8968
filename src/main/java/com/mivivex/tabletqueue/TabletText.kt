/*
 * Looks up the tablet's display texts: English by default, and French from a fixed table when
 * French is active.
 */
package com.mivivex.tabletqueue

import androidx.compose.runtime.Composable

// French texts of the root's English ones; any other text stays English.
private val TabletFrench = mapOf(
    "Business day start updated" to "Debut du jour comptable mis a jour",
    "Business day end updated" to "Fin du jour comptable mise a jour",
    "Table size 10 fee per hour (MVR)" to "Tarif table 10 par heure (MVR)",
    "Table size 12 fee per hour (MVR)" to "Tarif table 12 par heure (MVR)",
)

private val TabletTextKeys = mapOf(
    "FEE_10_NUTS" to "Table size 10 fee per hour (MVR)",
    "FEE_12_NUTS" to "Table size 12 fee per hour (MVR)",
)

internal fun tabletT(language: TabletLanguage, text: String): String =
    if (language == TabletLanguage.FR) TabletFrench[text] ?: text else text

/**
 * A key is first turned into its English text, then translated. An unknown key is used as the text
 * itself, so in English tr("FEE_10_NUTS") gives the 10 fee label.
 */
@Composable
internal fun tr(key: String): String = tabletT(LocalTabletLanguage.current, TabletTextKeys[key] ?: key)

@Composable
internal fun tt(en: String, fr: String): String = if (LocalTabletLanguage.current == TabletLanguage.FR) fr else en
