/*
 * Builds a bilingual screen for one finished game from the club history, where staff can review
 * the game and, when loyalty rules allow, pick a member whose point balance covers the game's fee.
 * The composable reads the game, the club snapshot and an optional points quote, and keeps the
 * chosen member id in saved state. It works out whether the game is eligible, shows exactly one
 * status branch, and enables the footer's redeem button only for a payer the quote accepts.
 * Changing the charge, removing the game, dismissing and redeeming are handed back to the caller
 * as callbacks.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.AccountBalanceWallet
import androidx.compose.material.icons.outlined.CardGiftcard
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material.icons.outlined.DeleteOutline
import androidx.compose.material.icons.outlined.Edit
import androidx.compose.material.icons.outlined.EmojiEvents
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

@Composable
fun HistoryPaymentPage(
    game: ClubGame,
    club: ClubSnapshot,
    quote: HistoryPointsQuote?,
    busy: Boolean,
    onDismiss: () -> Unit,
    onRemove: (() -> Unit)? = null,
    onAdjust: (() -> Unit)? = null,
    overlay: @Composable () -> Unit = ComposableSingletonsHistoryPaymentPageKt.`lambda-1`,
    onRedeem: (Long) -> Unit,
) {
    val french = LocalClubFrench.current
    // The selection is keyed on the game's device and id, so opening a different game starts with
    // no payer chosen, while the same game keeps its choice across recreation.
    val selected = rememberSaveable(game.device, game.id) { mutableStateOf<Long?>(null) }
    // Only completed regular games with a saved paid fee can be paid with points.
    val eligible = club.preferences.loyaltyEnabled &&
        game.isRegular &&
        !game.isFree &&
        (game.feeCents ?: 0L) > 0L &&
        (game.score1 != 0 || game.score2 != 0)
    // This is true only when a member is chosen, the quote has loaded and that quote says the
    // member can pay. A null at any step compares unequal to true.
    val selectedValid = selected.value?.let { quote?.canPay(it) } == true
    // When the game is eligible, the footer offers a points button; otherwise it offers a plain
    // Done button. The points button shows the exact cost once the quote exists, and a generic
    // label before that.
    FormPage(
        title = ct("Game & payment", "Partie et paiement"),
        subtitle = club.historyTables.firstOrNull { it.id == game.tableId }?.name.orEmpty(),
        busy = busy,
        onDismiss = onDismiss,
        sheet = overlay,
        footer = {
            if (eligible) PrimaryButton(
                quote?.let { ct("Use ${it.cost} points · Make FREE", "Utiliser ${it.cost} points · GRATUIT") }
                    ?: ct("Use points", "Utiliser des points"),
                { selected.value?.let(onRedeem) },
                Modifier.fillMaxWidth(),
                !busy && selectedValid,
                Icons.Outlined.CardGiftcard,
            ) else OutlineButton(ct("Done", "Terminé"), onDismiss, Modifier.fillMaxWidth(), !busy)
        },
    ) {
        // Tournament games are drawn without the surrounding Panel; every other game is wrapped in
        // one.
        if (game.isTournament) HistoryGame(game, club) else Panel { HistoryGame(game, club) }
        // The charge and remove actions appear only when the caller passes their callbacks. Both
        // are disabled while busy.
        onAdjust?.let {
            PrimaryButton(
                ct("Change this game's charge", "Modifier le tarif de cette partie"),
                it,
                Modifier.fillMaxWidth(),
                !busy,
                Icons.Outlined.Edit,
            )
        }
        onRemove?.let {
            OutlineButton(
                ct("Remove game", "Supprimer la partie"),
                it,
                Modifier.fillMaxWidth(),
                !busy,
                Icons.Outlined.DeleteOutline,
            )
        }
        // Branch order matters. The specific reasons (tournament, free, loyalty off) are checked
        // before the generic ineligible message, and the payer list is reached only when the game
        // is eligible and a quote is present.
        if (game.isTournament) {
            Notice(
                ct(
                    "Tournament game. The played table's saved price applies; loyalty points cannot be earned or used.",
                    "Partie de tournoi. Le tarif enregistré de la table jouée s’applique ; aucun point de fidélité gagné ou utilisé.",
                ),
                NoticeTone.WARNING,
                Icons.Outlined.EmojiEvents,
            )
        } else if (game.isFree) {
            Notice(
                ct(
                    "This game is FREE. Any points receipt remains saved; an admin can adjust this game's charge.",
                    "Cette partie est GRATUITE. Le reçu en points est conservé ; un administrateur peut modifier le tarif.",
                ),
                NoticeTone.SUCCESS,
                Icons.Outlined.CheckCircle,
            )
        } else if (!club.preferences.loyaltyEnabled) {
            Notice(
                ct(
                    "Loyalty is disabled in Club settings.",
                    "La fidélité est désactivée dans les réglages du club.",
                ),
            )
        } else if (!eligible) {
            Notice(
                ct(
                    "This game cannot use points. Only completed regular games with a saved paid fee are eligible.",
                    "Cette partie ne peut pas utiliser de points. Seules les parties classiques terminées avec un tarif payant enregistré sont éligibles.",
                ),
            )
        } else if (quote == null) {
            Notice(ct("Checking available points…", "Vérification des points disponibles…"))
            // While the quote is missing and not busy, only the notice is shown, with no progress
            // bar.
            if (busy) LinearProgressIndicator(Modifier.fillMaxWidth(), color = burgundy)
        } else {
            Panel {
                PanelTitle(ct("Pay this game with points", "Régler cette partie avec des points"))
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                    MetricTile(
                        ct("Saved fee", "Tarif enregistré"),
                        clubMoney(game.feeCents ?: 0L, french),
                        Modifier.weight(1f),
                    )
                    MetricTile(
                        ct("Points required", "Points nécessaires"),
                        quote.cost.toString(),
                        Modifier.weight(1f),
                    )
                }
                UiText(
                    ct("Choose which player pays", "Choisir le joueur débité"),
                    fontWeight = FontWeight.SemiBold,
                )
                // Each row turns the member's stored balance into whole points by dividing by
                // CENTS_PER_POINT. Integer division drops any leftover part of a point.
                quote.balances.forEach { balance ->
                    val available = balance.available / SpendingLoyalty.CENTS_PER_POINT
                    // The remaining balance is clamped at zero. For example, 120 available against
                    // a cost of 150 would give -30, which becomes 0, but that case falls into the
                    // shortfall message instead.
                    val after = (available - quote.cost).coerceAtLeast(0L)
                    // The first matching reason wins: an inactive profile, then no usable points
                    // cycle, then a shortfall. In the shortfall case, 120 available and a cost of
                    // 150 shows 30 more needed. Otherwise the balance before and after payment is
                    // shown.
                    val status = when {
                        !balance.active -> ct("Profile unavailable", "Profil indisponible")
                        balance.cycle <= 0 -> ct("No unexpired points available", "Aucun point valide disponible")
                        !quote.canPay(balance.member) -> ct(
                            "$available points available · ${quote.cost - available} more needed",
                            "$available points disponibles · encore ${quote.cost - available} nécessaires",
                        )
                        else -> ct(
                            "$available points available → $after after payment",
                            "$available points disponibles → $after après paiement",
                        )
                    }
                    // Only members the quote can charge are clickable. The selected mark is set by
                    // comparing member ids with the saved selection.
                    ChoiceRow(
                        title = ct("${nameOf(club, balance.member)} · #${balance.member}", "${nameOf(club, balance.member)} · n° ${balance.member}"),
                        subtitle = status,
                        selected = selected.value == balance.member,
                        onClick = { selected.value = balance.member },
                        enabled = !busy && quote.canPay(balance.member),
                        false,
                    )
                }
            }
            Notice(
                ct(
                    "Use your full available balance from all tables. Points already earned are kept; only this game's points cost is deducted. Games started as FREE earn no new points.",
                    "Utilisez tout votre solde disponible, toutes tables confondues. Les points déjà gagnés sont conservés ; seul le coût de cette partie est débité. Les parties commencées comme GRATUITES ne rapportent aucun point.",
                ),
                icon = Icons.Outlined.AccountBalanceWallet,
            )
            // The saved selection is checked again against the current quote. If that member can
            // no longer pay, for instance after the quote changes, no confirmation is shown.
            val selectedPayer = selected.value?.takeIf { quote.canPay(it) }
            if (selectedPayer != null) {
                // This confirms the outcome before redeeming: the game becomes FREE and adds
                // nothing to revenue.
                Notice(
                    ct(
                        "${nameOf(club, selectedPayer)} will use ${quote.cost} points. " +
                            "This game will be marked FREE and contribute MAD 0 to revenue.",
                        "${nameOf(club, selectedPayer)} utilisera ${quote.cost} points. " +
                            "Cette partie sera marquée GRATUITE et comptera pour 0 MAD de recettes.",
                    ),
                    NoticeTone.SUCCESS,
                    Icons.Outlined.CardGiftcard,
                )
            }
            // This notice is always shown alongside the payer list. It states what redeeming
            // leaves unchanged.
            Notice(
                ct(
                    "The saved price is used. Scores, winner, elapsed time and table stay the same. The fixed points deadline is unchanged. The website updates after synchronization.",
                    "Le tarif enregistré est utilisé. Scores, gagnant, durée et table sont conservés. L’échéance fixe des points reste la même. Le site est mis à jour après synchronisation.",
                ),
            )
        }
    }
}
