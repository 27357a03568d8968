/*
 * Renders the prices-and-rewards section: a title, a row that opens the "fees" page, a divider,
 * and a loyalty row that opens "loyalty" and whose summary depends on the loyalty preferences.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CardGiftcard
import androidx.compose.material.icons.outlined.Sell
import androidx.compose.material3.Divider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

class ClubSettingsPricesPanel(private val prefs: ClubPreferences, private val controller: ClubController, private val page: MutableState<String>) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        PanelTitle(ctCurrency("Prices & rewards", "Tarifs et récompenses"))
        SettingsRow(Icons.Outlined.Sell, ctCurrency("Game fees", "Tarifs des parties"), ctCurrency("Regular and promo prices for each table", "Tarifs normal et promotionnel par table"), ClubSettingsFeesClick(controller, page))
        Divider(color = line)
        // With loyalty disabled, only the disabled text is shown. Otherwise the fixed rate text,
        // expiryDays and the days word are joined, so in English expiryDays 90 gives "MAD 10 = 1
        // point · 90 days".
        SettingsRow(Icons.Outlined.CardGiftcard, ctCurrency("Loyalty rule", "Règle de fidélité"), if (!prefs.loyaltyEnabled) ctCurrency("Disabled", "Désactivée") else ctCurrency("MAD 10 = 1 point", "10 MAD = 1 point") + " · " + prefs.expiryDays + " " + ctCurrency("days", "jours"), ClubSettingsLoyaltyClick(controller, page))
    }
}
