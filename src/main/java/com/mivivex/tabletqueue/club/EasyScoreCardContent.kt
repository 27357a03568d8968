/*
 * Renders one table's score card in one of two modes, chosen by live: a running game shows the
 * players and scores held in state, while a new game shows the numbers p1 and p2 with scores fixed
 * at zero. The card is a single column holding a header row with an icon and a status title, a
 * two-slot player row and a footer line, plus an offline note on live cards. Each slot looks up
 * its player by number in club.players, and every selection control calls onSelect with that
 * slot's number, 1 or 2, while enabled gates those controls. small, phone and compact only pick
 * sizes, except that compact also frames each slot and swaps the outline button for an icon
 * action.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.PersonAdd
import androidx.compose.material.icons.outlined.PlayCircleOutline
import androidx.compose.material.icons.outlined.Schedule
import androidx.compose.material.icons.outlined.SportsScore
import androidx.compose.material.icons.outlined.SwapHoriz
import androidx.compose.material3.Divider
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * activeSlot is compared as text with "1" and "2", so a slot is highlighted only when activeSlot
 * equals its number as a string, and null highlights neither slot; secondary colours captions and
 * foreground the main text.
 */
@Composable
internal fun EasyScoreCardContent(
    small: Boolean,
    phone: Boolean,
    live: Boolean,
    state: TableState,
    secondary: Color,
    foreground: Color,
    p1: Long,
    p2: Long,
    club: ClubSnapshot,
    compact: Boolean,
    activeSlot: String?,
    onSelect: (Int) -> Unit,
    enabled: Boolean
) {
    Column(
                Modifier.padding(if (small) 16.dp else 24.dp),
                verticalArrangement = Arrangement.spacedBy(if (phone) 8.dp else 12.dp)
            ) {
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // Live cards get the gold play icon and new-game cards the burgundy score
                    // icon, matching the title chosen below.
                    UiIcon(
                        if (live) Icons.Outlined.PlayCircleOutline else Icons.Outlined.SportsScore,
                        null,
                        Modifier.size(24.dp),
                        if (live) MiviVexTokens.gold else burgundy
                    )
                    UiText(
                        if (live) {
                            // The checks run in order, so an offline table always reads as last
                            // known score, even in a tournament; mode must equal the exact string
                            // "tournament" to get the tournament title.
                            if (!state.online) ct("Last known score", "Dernier score connu")
                            else if (state.mode == "tournament") ct(
                                "Tournament · current frame",
                                "Tournoi · manche en cours"
                            )
                            else ct("Game running", "Partie en cours")
                        } else ct("New game", "Nouvelle partie"),
                        color = foreground,
                        fontSize = if (phone) 16.sp else 18.sp,
                        fontWeight = FontWeight.SemiBold
                    )
                }
                // Both slots are built by one loop, so any change inside it applies to player 1
                // and player 2 alike; only the divider depends on the slot number.
                Row(
                    Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    (1..2).forEach { slot ->
                            val playerNumber = if (live) if (slot == 1) state.p1 else state.p2
                                               else if (slot == 1) p1 else p2
                            // The stored name is read in both modes but used only in the live
                            // fallback below, so on a new-game card it has no effect.
                            val persistedName = if (slot == 1) state.name1 else state.name2
                            // The first roster entry with a matching number wins, so a duplicate
                            // number in club.players resolves to the earliest entry; the number
                            // comes from state.p1 or state.p2 when live and from the p1 or p2
                            // argument otherwise.
                            val matchedPlayer = club.players.firstOrNull { it.number == playerNumber }
                            // A live game may show a player who is not in the club roster
                            val player = matchedPlayer ?: if (live && playerNumber >= 10) {
                                // A blank stored name falls back to a generated label, e.g. number
                                // 42 with an empty name shows PLAYER #42. With no roster match, a
                                // number below 10 or a new game, player stays null and the slot
                                // shows the add-person placeholder.
                                ClubPlayer(playerNumber, persistedName.ifBlank { "PLAYER #$playerNumber" })
                            } else null
                            val label = ct("Player $slot", "Joueur $slot")
                            // action is passed to the icon action and also set as the outline
                            // button's content description, so both controls carry the same
                            // per-slot wording.
                            val action = if (live) ct("Change player $slot", "Changer le joueur $slot")
                                         else ct("Select Player $slot", "Sélectionner le joueur $slot")
                        // weight(1f) splits the row width evenly between the two slots. Only a
                        // compact new-game slot gets a frame: the slot matching activeSlot gets a
                        // 2 dp burgundy border and the other a 1 dp line border.
                        Column(
                                Modifier.weight(1f).then(
                                    if (compact && !live) Modifier
                                        .border(
                                            if (activeSlot == slot.toString()) 2.dp else 1.dp,
                                            if (activeSlot == slot.toString()) burgundy else line,
                                            RoundedCornerShape(12.dp)
                                        )
                                        .background(MiviVexTokens.surface, RoundedCornerShape(12.dp))
                                        .padding(8.dp)
                                    else Modifier
                                ),
                                horizontalAlignment = Alignment.CenterHorizontally,
                                verticalArrangement = Arrangement.spacedBy(8.dp)
                            ) {
                                Row(
                                    verticalAlignment = Alignment.CenterVertically,
                                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                                ) {
                                        // compact is tested before phone, so a compact phone card
                                        // uses the compact sizes: the avatar steps 48, 40, 38 and
                                        // the placeholder icon 32, 28, 26 dp for normal, phone and
                                        // compact.
                                        if (player != null) Avatar(
                                            player,
                                            if (compact) 38 else if (phone) 40 else 48
                                        )
                                    else Surface(shape = CircleShape, color = MiviVexTokens.surface) {
                                        Box(
                                            Modifier.padding(6.dp),
                                            contentAlignment = Alignment.Center
                                        ) {
                                            UiIcon(
                                                Icons.Outlined.PersonAdd,
                                                null,
                                                Modifier.size(if (compact) 26.dp else if (phone) 28.dp else 32.dp),
                                                burgundy
                                            )
                                        }
                                    }
                                        // Shown on live or compact cards. It uses the swap icon
                                        // when live or once a player is chosen, and the add-person
                                        // icon only for an empty compact new-game slot; selected
                                        // is true exactly when live.
                                        if (live || compact) TonalIconAction(
                                        if (live || player != null) Icons.Outlined.SwapHoriz
                                        else Icons.Outlined.PersonAdd,
                                        action,
                                        { onSelect(slot) },
                                        enabled = enabled,
                                        selected = live
                                    )
                                }
                                    // A known player shows the name, wrapped to at most two lines
                                    // with an ellipsis, then a caption such as Player 1 · #42; an
                                    // empty slot shows only the slot label.
                                    if (player != null) {
                                        Text(
                                        player.name,
                                        color = foreground,
                                        fontSize = if (phone) 16.sp else 18.sp,
                                        fontWeight = FontWeight.SemiBold,
                                        textAlign = TextAlign.Center,
                                        maxLines = 2,
                                        overflow = TextOverflow.Ellipsis
                                    )
                                        UiText("$label · #${player.number}", color = secondary, fontSize = 12.sp)
                                } else {
                                        UiText(
                                        label,
                                        color = foreground,
                                        fontSize = if (phone) 16.sp else 18.sp,
                                        fontWeight = FontWeight.SemiBold
                                    )
                                }
                                    // Covers the one case the icon action skips, a non-compact new
                                    // game, so every layout offers exactly one control that calls
                                    // onSelect for this slot.
                                    if (!live && !compact) OutlineButton(
                                    if (player == null) ct("Select player", "Choisir un joueur") else ct("Change player", "Changer de joueur"),
                                    { onSelect(slot) },
                                    Modifier.fillMaxWidth().semantics {
                                        contentDescription = action
                                    },
                                    enabled
                                )
                                // New-game slots always show 0 in the muted colour. Live scores
                                // are 40 sp on phone, otherwise the compact or full score size
                                // picked by small, with a line height of 60 or 72 sp off phone and
                                // 48 sp in every other case.
                                UiText(
                                    if (live) (if (slot == 1) state.score1 else state.score2).toString() else "0",
                                    color = if (live) foreground else muted,
                                    fontSize = if (live) (if (phone) 40.sp else if (small) MiviVexTokens.Type.compactScore else MiviVexTokens.Type.score) else if (compact) 32.sp else 40.sp,
                                    fontWeight = FontWeight.SemiBold,
                                    fontFamily = ClubDisplay,
                                    lineHeight = if (live && !phone) (if (small) 60 else 72).sp else 48.sp
                                )
                            }
                            // Drawn only after slot 1, so a single vertical divider sits between
                            // the two columns. Its fixed height follows the mode and layout, e.g.
                            // 132 dp for a live phone card and 196 dp for a non-compact, non-phone
                            // new game; live cards draw it in translucent white.
                            if (slot == 1) Divider(
                                Modifier
                                    .height(if (live) if (phone) 132.dp else 168.dp else if (compact) 132.dp else if (phone) 172.dp else 196.dp)
                                    .width(1.dp),
                                color = if (live) Color.White.copy(0.22f) else line
                            )
                    }
                }
                Row(
                    Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The clock icon and its spacer appear only on live cards, so the new-game
                    // hint stays centred on its own.
                    if (live) {
                        UiIcon(Icons.Outlined.Schedule, null, Modifier.size(18.dp), secondary)
                        Spacer(Modifier.width(8.dp))
                    }
                    // Live cards show the elapsed time of state.elapsed as formatted by elapsed,
                    // and new-game cards show a hint on how to pick players.
                    UiText(
                        if (live) ct("Elapsed ${elapsed(state.elapsed)}", "Durée ${elapsed(state.elapsed)}")
                        else ct("Tap each player to choose", "Touchez chaque joueur pour le choisir"),
                        color = secondary,
                        fontSize = 14.sp,
                        textAlign = TextAlign.Center,
                        fontWeight = if (live) FontWeight.Medium else FontWeight.Normal
                    )
                }
                // Appears under the same condition that turns the title into Last known score,
                // live and offline, so the cached scores above are flagged as not live; unlike the
                // other labels, this text is not passed through ct.
                if (live && !state.online) UiText(
                    "Cached scores are not live while the scoreboard is disconnected.",
                    color = secondary,
                    fontSize = 12.sp
                )
            }
}
