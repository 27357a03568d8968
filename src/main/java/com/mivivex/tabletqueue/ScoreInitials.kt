/*
 * Takes a string's first character, uppercased in the default locale.
 */
package com.mivivex.tabletqueue

import java.util.Locale

private val ScoreInitials: (String) -> CharSequence = { it.take(1).uppercase(Locale.getDefault()) }
