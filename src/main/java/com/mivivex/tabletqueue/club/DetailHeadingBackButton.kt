/*
 * Composable back button: an IconButton of size MiviVexTokens.Touch showing KhChevronLeftIcon that
 * calls onBack.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.foundation.layout.size
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

@Composable
internal fun DetailHeadingBackButton(
    onBack: () -> Unit,
    backEnabled: Boolean,
) {
    IconButton(
        onClick = onBack,
        modifier = Modifier.size(MiviVexTokens.Touch),
        enabled = backEnabled,
    ) {
        KhChevronLeftIcon()
    }
}
