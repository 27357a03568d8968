/*
 * Renders the loyalty settings block of a panel: a row with a title, a status line and a switch
 * bound to enabledState, then a note on what switching off keeps, two fixed earn and use rate
 * lines, and a numeric field for how many days points last. The caller owns both MutableState
 * holders and supplies valid and busy, so this class only reads and writes them, and edits made
 * here reach the caller directly.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.AddCircleOutline
import androidx.compose.material.icons.outlined.CardGiftcard
import androidx.compose.material3.Switch
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.sp

/**
 * valid and busy are plain Booleans captured at construction, so the caller must build a new
 * instance for the panel to show their changes. The two states are read during composition, so
 * writing to them recomposes whatever reads them.
 */
internal class LoyaltyPanelContent(
    private val daysState: MutableState<String>,
    private val valid: Boolean,
    private val busy: Boolean,
    private val loyaltySwitchDescription: String,
    private val enabledState: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(panel: ColumnScope) {
        Row(
            Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f) lets the text column take all the width the switch leaves, which keeps
            // the switch at the end of the row.
            Column(Modifier.weight(1f)) {
                PanelTitle(ct("Enable loyalty", "Activer la fidélité"))
                UiText(
                    text = if (enabledState.value) ct("Earning and using points is enabled", "Gain et utilisation des points activés") else ct("Earning and using points is disabled", "Gain et utilisation des points désactivés"),
                    color = muted,
                    fontSize = 13.sp,
                )
            }
            // Flipping the switch writes straight into enabledState. While busy is true the switch
            // is disabled, but the days field below stays editable.
            Switch(
                checked = enabledState.value,
                onCheckedChange = { enabledState.value = it },
                modifier = Modifier.semantics { contentDescription = loyaltySwitchDescription },
                enabled = !busy,
            )
        }

        UiText(ct("Switching off keeps existing balances and their expiry dates. Already assigned FREE games stay FREE.", "La désactivation conserve les soldes et leurs échéances. Les parties GRATUITES déjà attribuées restent GRATUITES."), color = muted, fontSize = 13.sp)
        Status(ctCurrency("Earn: MAD 10 = 1 point", "Gain : 10 MAD = 1 point"), green, Icons.Outlined.AddCircleOutline)
        Status(ctCurrency("Use: 1 point = MAD 1", "Utilisation : 1 point = 1 MAD"), burgundy, Icons.Outlined.CardGiftcard)
        // The field stores raw text, so non-numeric or out-of-range input is kept as typed. The
        // error line appears only when the caller passes valid as false, and the number keyboard
        // is a hint, not a filter.
        FormField(
            ct("Days before unused points expire", "Délai avant expiration des points inutilisés"),
            daysState.value,
            { daysState.value = it },
            ct("Fixed from the first paid game · 1–3650 days", "Délai fixe dès la première partie payante · 1–3650 jours"),
            if (valid) null else ct("Enter a points deadline from 1 to 3650 days.", "Saisissez un délai de 1 à 3650 jours."),
            KeyboardOptions(keyboardType = KeyboardType.Number),
        )
    }
}
