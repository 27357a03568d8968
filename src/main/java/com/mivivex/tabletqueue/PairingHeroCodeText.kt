/*
 * Shows the pairing code large, centred, monospaced and gold, uppercased, or a dash placeholder
 * when the code is blank.
 */
package com.mivivex.tabletqueue

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import java.util.Locale

/**
 * A code made only of whitespace also counts as blank. Uppercasing uses the device's default
 * locale, so "ab3x" shows as AB3X, and joinToString("") puts the same characters back together.
 */
@Composable
internal fun PairingHeroCodeText(pairingCode: String, tc: TabletColorsScheme) {
    // Shows dashes while no code is available
    Text(
        text = pairingCode.ifBlank { "— — —" }
            .uppercase(Locale.getDefault()).toCharArray().joinToString(""),
        color = tc.gold,
        fontSize = 28.sp,
        fontFamily = FontFamily.Monospace,
        letterSpacing = 4.sp,
        textAlign = TextAlign.Center,
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 18.dp),
    )
}
