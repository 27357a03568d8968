/*
 * Compose screen for editing a club's loyalty rule: whether points are on and how many days they
 * last before expiring. Editable state starts from the club snapshot's preferences. The typed day
 * count is parsed and range-checked, and the footer button passes the parsed days and switch value
 * to onSave. The panel edits the state holders directly, and the notices below explain how points
 * are earned and spent.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Check
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier

@Composable
internal fun LoyaltySettingsPage(
    club: ClubSnapshot,
    busy: Boolean,
    onDismiss: () -> Unit,
    onSave: (Int, Boolean) -> Unit
) {
    val loyaltySwitchDescription = ct("Enable loyalty", "Activer la fidélité")
    // With no keys, rememberSaveable reads the snapshot only on first composition, so a later
    // snapshot change does not reset an edit in progress.
    val enabledState = rememberSaveable { mutableStateOf(club.preferences.loyaltyEnabled) }
    val enabled by enabledState
    // The day count is kept as text so the field can hold empty or partial input while the user
    // types.
    val daysState = rememberSaveable { mutableStateOf(club.preferences.expiryDays.toString()) }
    val days by daysState
    // This is null for empty or non-numeric text, so "" or "abc" disables saving and onSave is
    // never reached.
    val deadline = days.toIntOrNull()
    // Expiry must be between one day and roughly ten years
    val daysValid = deadline != null && deadline in 1..3650
    // Save is enabled only when the form is not busy, the days are valid and something changed.
    // For example, if 90 days and enabled are stored, typing "90" keeps it disabled, "120" enables
    // it, and "0" or "4000" fails the range.
    FormPage(
        ct("Loyalty points", "Points de fidélité"),
        ct(
            "Club settings \u00b7 Points wallet",
            "Réglages du club \u00b7 Solde de points"
        ),
        busy,
        onDismiss,
        footer = {
            PrimaryButton(
                ct("Save loyalty rule", "Enregistrer la fidélité"),
                { deadline?.let { onSave(it, enabled) } },
                Modifier.fillMaxWidth(),
                !busy && daysValid && (deadline != club.preferences.expiryDays ||
                        enabled != club.preferences.loyaltyEnabled),
                Icons.Outlined.Check
            )
        }
    ) {
        // The panel receives the state holders rather than their values, so its edits flow back
        // into enabled and days here.
        Panel { LoyaltyPanelContent(daysState, daysValid, busy, loyaltySwitchDescription, enabledState)(this) }
        Notice(
            ctCurrency(
                "Points accumulate without a reward target. Staff choose when to spend them on a regular game. A MAD 30 game costs 30 points; 100 points become 70 after redeeming it.",
                "Les points se cumulent sans objectif de récompense. Le personnel choisit quand les utiliser pour une partie classique. Une partie à 30 MAD coûte 30 points : un solde de 100 passe à 70."
            )
        )
        Notice(
            ct(
                "Earning or spending points never extends the current deadline. Unused points and fractional spending reset when the deadline is reached.",
                "Gagner ou utiliser des points ne prolonge jamais l’échéance en cours. Les points inutilisés et les fractions de dépense sont remis à zéro à l’échéance."
            )
        )
        // For example, a losing player paying MAD 25 earns 2 points, and MAD 5 carries forward
        // toward the next point.
        Notice(
            ctCurrency(
                "Only the losing player pays and earns 1 point per MAD 10 spent. The winner and drawn games earn no points. Amounts below MAD 10 carry forward. Tournament games and FREE games earn no points. Prices with centimes round up to the next whole point when redeemed.",
                "Seul le joueur perdant paie et gagne 1 point par tranche de 10 MAD dépensés. Le gagnant et les parties nulles ne rapportent aucun point. Les montants inférieurs à 10 MAD se cumulent. Les tournois et les parties GRATUITES ne rapportent aucun point. Les tarifs avec centimes sont arrondis au point entier supérieur lors de l’utilisation."
            )
        )
    }
}
