/*
 * Password-gated confirmation sheets for destructive club data actions. AdminDataSheet wraps
 * AppSheet with a Cancel button, a locked confirm button and a masked admin password field, and
 * hands the typed password to onConfirm. GameRemovalSheet and ResetLoyaltySheet supply only their
 * own body content to it. The password exists only inside AdminDataSheet and is cleared when the
 * app pauses or stops and when the sheet leaves composition. GameRemovalSheet receives its loyalty
 * quote and legacy-earner selection from the caller and sends every checkbox change back through
 * onLegacy.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Lock
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import java.math.BigDecimal
import java.text.NumberFormat

/**
 * The confirm button is clickable only when busy is false, enabled is true and the password is not
 * empty. The password is passed to onConfirm unchecked, so checking it is up to the caller. The
 * caller's content is drawn above the optional form message and the password field.
 */
@Composable
fun AdminDataSheet(
    title: String,
    busy: Boolean,
    onDismiss: () -> Unit,
    action: String,
    enabled: Boolean = true,
    onConfirm: (String) -> Unit,
    content: @Composable ColumnScope.() -> Unit,
) {
    // This uses remember, not rememberSaveable, so the typed password is lost whenever this
    // composition is recreated.
    var password by remember { mutableStateOf("") }
    // This is the confirm button's content description, so accessibility services announce
    // "Confirm: <action>" rather than only the action text.
    val confirmationLabel = ct("Confirm: $action", "Confirmer : $action")
    // The effect is keyed on this lifecycle, so a different owner disposes the old observer and
    // registers a new one.
    val ownerLifecycle = LocalLifecycleOwner.current.lifecycle
    // Clear the typed password whenever the app goes to the background.
    DisposableEffect(ownerLifecycle) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_PAUSE || event == Lifecycle.Event.ON_STOP) password = ""
        }
        ownerLifecycle.addObserver(observer)
        // The observer is removed so it cannot keep writing to this state, and the password is
        // cleared as the sheet leaves.
        onDispose {
            ownerLifecycle.removeObserver(observer)
            password = ""
        }
    }
    // Both footer buttons get weight(1f) and so share the row width equally. Cancel is disabled
    // while busy, the same as confirm.
    AppSheet(title, ct("Password-protected action", "Action protégée par mot de passe"), busy, onDismiss, footer = {
        OutlineButton(ct("Cancel", "Annuler"), onDismiss, Modifier.weight(1f), !busy)
        PrimaryButton(action, { onConfirm(password) }, Modifier.weight(1f).semantics { contentDescription = confirmationLabel }, !busy && enabled && password.isNotEmpty(), Icons.Outlined.Lock)
    }) {
        content()
        // An optional message from the composition locals, shown in their tone, sits between the
        // caller's content and the password field.
        LocalFormMessage.current?.let { Notice(it, LocalMessageTone.current) }
        FormField(ct("Admin password", "Mot de passe administrateur"), password, { password = it }, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password), visualTransformation = PasswordVisualTransformation())
    }
}

@Composable
fun GameRemovalSheet(
    game: ClubGame,
    club: ClubSnapshot,
    quote: GameRemovalQuote?,
    legacyEarners: Set<Long>,
    busy: Boolean,
    onDismiss: () -> Unit,
    onLegacy: (Set<Long>) -> Unit,
    onConfirm: (String) -> Unit,
) {
    val fr = LocalClubFrench.current
    // Amounts are stored as thousandths of a point. For example, 12500 becomes BigDecimal 12.500
    // and is formatted as 12.5, and 3000 is formatted as 3. Three fraction digits keep full
    // precision, while trailing zeros are dropped.
    fun amount(value: Long) = NumberFormat.getNumberInstance(clubLocale(fr)).run {
        maximumFractionDigits = 3
        format(BigDecimal.valueOf(value, 3))
    }
    // Each changed balance in points, before and after the removal; fr is already in amount.
    @Composable
    fun gameRemovalPanelContent(quote: GameRemovalQuote, club: ClubSnapshot, fr: Boolean) {
        PanelTitle(ct("Loyalty changes", "Changements de fidélité"))
        // With no changes, only this message appears, because the forEach below then draws
        // nothing.
        if (quote.changes.isEmpty()) UiText(ct("No loyalty points change.", "Aucun point de fidélité ne change."), color = muted)
        quote.changes.forEach { UiText("${nameOf(club, it.member)} · ${amount(it.before)} → ${amount(it.after)}", translate = false) }
    }
    // The comparison with true also covers a null quote. Confirm therefore stays disabled while
    // the quote is loading and when the quote says the removal is not allowed.
    AdminDataSheet(ct("Remove this game?", "Supprimer cette partie ?"), busy, onDismiss, ct("Remove game", "Supprimer la partie"), enabled = quote?.canRemove == true, onConfirm = onConfirm) {
        UiText("${nameOf(club, game.p1)} ${game.score1}–${game.score2} ${nameOf(club, game.p2)}", fontSize = 19.sp, fontWeight = FontWeight.Bold)
        // If no history table matches the game's table id, an empty line is shown.
        Text(club.historyTables.firstOrNull { it.id == game.tableId }?.name.orEmpty())
        Notice(ct(
            "Removes this game from tablet History, reports and player statistics, then updates the website. The TV's original record stays unchanged and will not reappear on this tablet.",
            "Retire cette partie de l’historique, des rapports et des statistiques de la tablette, puis met à jour le site. Le résultat d’origine sur le téléviseur est conservé et ne réapparaîtra pas sur cette tablette.",
        ), NoticeTone.WARNING)
        // While the quote is null, only this loading line appears and the let block below is
        // skipped.
        if (quote == null) UiText(ct("Checking loyalty changes…", "Vérification des changements de fidélité…"), color = muted)
        quote?.let {
            if (it.legacyEarningUnknown) {
                PanelTitle(ct("Older FREE game · original earning", "Ancienne partie GRATUITE · gains d’origine"))
                UiText(ct(
                    "This older receipt did not save whether points were earned before it became FREE. Select any players who originally earned points from this game; leave unchecked if it started FREE.",
                    "Cet ancien résultat ne précise pas si des points ont été gagnés avant de devenir GRATUIT. Cochez les joueurs ayant gagné des points sur cette partie ; ne cochez rien si elle était GRATUITE dès le début.",
                ), color = muted, fontSize = 13.sp)
                listOf(game.p1, game.p2).forEach { playerId ->
                    Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.Start) {
                        // Checked state comes only from legacyEarners, and this sheet never
                        // changes it itself. Each toggle sends a new set to onLegacy, for example
                        // {5} plus player 7 gives {5, 7}, and unchecking 5 then gives {7}. The
                        // caller must pass the new set back, and it presumably fetches a fresh
                        // quote.
                        Checkbox(legacyEarners.contains(playerId), { checked ->
                            onLegacy(if (checked) legacyEarners + playerId else legacyEarners - playerId)
                        }, enabled = !busy)
                        UiText(ct("Undo original earning · ${nameOf(club, playerId)}", "Annuler les gains d’origine · ${nameOf(club, playerId)}"), modifier = Modifier.weight(1f).padding(top = 12.dp), fontSize = 13.sp)
                    }
                }
            }
            // Before and after balances for every member the quote lists as changed.
            Panel { gameRemovalPanelContent(it, club, fr) }
            // This error matches the disabled confirm button, so the user sees why removal is
            // blocked.
            if (!it.canRemove) Notice(ct("The earned points have already been spent. Removal would make a balance negative.", "Les points gagnés ont déjà été dépensés. La suppression rendrait un solde négatif."), NoticeTone.ERROR)
        }
        UiText(ct(
            "Expired points or points erased by a loyalty reset are not restored. Existing deadlines are not extended.",
            "Les points expirés ou effacés par une remise à zéro ne sont pas restaurés. Les échéances existantes ne sont pas prolongées.",
        ), color = muted, fontSize = 12.sp)
    }
}

/**
 * No enabled flag is passed, so only busy and an empty password can block the reset.
 */
@Composable
fun ResetLoyaltySheet(club: ClubSnapshot, busy: Boolean, onDismiss: () -> Unit, onConfirm: (String) -> Unit) {
    AdminDataSheet(ct("Reset all loyalty points?", "Remettre tous les points à zéro ?"), busy, onDismiss, ct("Reset to zero", "Remettre à zéro"), onConfirm = onConfirm) {
        // The player count shows how many profiles the reset affects.
        UiText(ct("${club.players.size} player profiles", "${club.players.size} profils joueurs"), fontSize = 20.sp, fontWeight = FontWeight.Bold)
        Notice(ct(
            "Clears every player's unused points and fractional progress. New paid games start fresh points cycles. History, player profiles and completed FREE-game payments are kept.",
            "Efface les points inutilisés et les fractions de tous les joueurs. Les nouvelles parties payantes démarrent de nouveaux cycles. L’historique, les profils et les paiements des parties GRATUITES terminées sont conservés.",
        ), NoticeTone.WARNING)
        UiText(ct(
            "Games already paid with points remain FREE. Canceling an old points payment cannot restore the erased balance. Previously earned free-game vouchers are kept.",
            "Les parties déjà réglées en points restent GRATUITES. Annuler un ancien paiement en points ne restaure pas le solde effacé. Les anciens bons de partie gratuite sont conservés.",
        ), color = muted, fontSize = 13.sp)
    }
}
