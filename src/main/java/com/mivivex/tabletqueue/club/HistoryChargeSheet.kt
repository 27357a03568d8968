/*
 * Lets an admin change the charge of one completed game. The amount text is parsed into cents on
 * every recomposition, and onSave receives that parsed value together with the typed password. The
 * only state held here is the amount and password text. The caller's busy flag disables both
 * buttons.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CardGiftcard
import androidx.compose.material.icons.outlined.Check
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import kotlin.text.take

@Composable
fun HistoryChargeSheet(
    game: ClubGame,
    club: ClubSnapshot,
    busy: Boolean,
    onDismiss: () -> Unit,
    onSave: (Long, String) -> Unit,
) {
    // Keyed on device and game id, so a different game reloads its own current charge.
    // rememberSaveable keeps the edited amount across recreation, and the field starts from the
    // game's existing revenue text.
    var amount by rememberSaveable(game.device, game.id) {
        mutableStateOf(ClubPreferences.feeText(club.preferences.revenue(game)))
    }
    // Plain remember, so the password is kept only in memory and is not restored the way the
    // amount is.
    var password by remember { mutableStateOf("") }
    // A null result means the text is not a valid amount: it shows the field error and disables
    // saving. Zero switches the save button to its free-game label.
    val parsed = ClubPreferences.cents(amount)
    AppSheet(
        ct("Adjust game charge", "Modifier le tarif"),
        ct("Only this completed game", "Uniquement cette partie terminée"),
        busy,
        onDismiss,
        {
            // Saving needs all three conditions: not busy, a parseable amount and a non-blank
            // password. The let guard means onSave never receives a null amount.
            PrimaryButton(
                ct(if (parsed == 0L) "Confirm FREE game" else "Save game charge", if (parsed == 0L) "Confirmer la gratuité" else "Enregistrer le tarif"),
                { parsed?.let { onSave(it, password) } },
                Modifier.fillMaxWidth(),
                !busy && parsed != null && password.isNotBlank(),
                Icons.Outlined.Check,
            )
        },
        {
            Panel {
                UiText(
                    "${nameOf(club, game.p1)}  ${game.score1}–${game.score2}  ${nameOf(club, game.p2)}",
                    fontWeight = FontWeight.Bold,
                )
                UiText(
                    ct(
                        "Current charge: ${clubMoney(club.preferences.revenue(game), LocalClubFrench.current)}",
                        "Tarif actuel : ${clubMoney(club.preferences.revenue(game), LocalClubFrench.current)}",
                    ),
                    color = muted,
                )
            }
            // Input is cut to 14 characters before being stored, which bounds what cents has to
            // parse.
            FormField(
                ctCurrency("Amount paid · MAD", "Montant payé · MAD"),
                amount,
                { amount = it.take(14) },
                error = if (parsed == null) ctCurrency("Enter a valid amount", "Saisissez un montant valide") else null,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
            )
            // Writes the text "0", so the primary label switches to its free-game wording whenever
            // that parses to zero.
            OutlineButton(
                ct("Make this game FREE", "Rendre cette partie GRATUITE"),
                { amount = "0" },
                Modifier.fillMaxWidth(),
                !busy,
                Icons.Outlined.CardGiftcard,
            )
            Notice(ct(
                "The table tariff and other games stay the same. Regular-game points are reconciled; tournament games never earn or spend points. The website updates after synchronization.",
                "Le tarif de la table et les autres parties sont conservés. Les points des parties classiques sont ajustés ; aucun point pour les tournois. Le site est mis à jour après synchronisation.",
            ))
            // The password is masked on screen and passed through unchanged to onSave.
            FormField(ct("Admin password", "Mot de passe administrateur"), password, { password = it }, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password), visualTransformation = PasswordVisualTransformation())
        },
    )
}
