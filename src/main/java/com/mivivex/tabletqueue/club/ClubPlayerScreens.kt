/*
 * Builds the Compose screens that show club players: avatars, identity rows, a collectible club
 * card with a drawn barcode, a table-scope picker, loyalty stamp and points panels, and the full
 * player card. PlayerCardScreen puts the pieces together in one LazyColumn. It reads the games,
 * rewards and tables from a ClubSnapshot, and it collects the busy, table-state and pending flows
 * from ClubController. Those flows decide which actions are enabled and whether archiving is
 * allowed. Filter and page choices are saved per player number, so they survive recomposition and
 * configuration changes.
 */
package com.mivivex.tabletqueue.club

import android.graphics.BitmapFactory
import android.util.Base64
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Check
import androidx.compose.material.icons.outlined.CardGiftcard
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material.icons.outlined.Edit
import androidx.compose.material.icons.outlined.ChevronRight
import androidx.compose.material.icons.outlined.Inventory2
import androidx.compose.material.icons.outlined.People
import androidx.compose.material.icons.outlined.Phone
import androidx.compose.material.icons.outlined.Schedule
import androidx.compose.material.icons.outlined.Sync
import androidx.compose.material.icons.outlined.TableRestaurant
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlin.math.max

@Composable
fun Avatar(player: ClubPlayer, size: Int) {
    // The density turns the dp size into a pixel target for decoding, so the photo is re-decoded
    // when the size, the photo or the density changes.
    val density = androidx.compose.ui.platform.LocalDensity.current.density
    val photo = remember(size, player.photo, density) {
        // Keeps only the text after the "base64," marker. Input without the marker gives an empty
        // string, which takeIf turns into null, and the initials fallback is drawn instead.
        val encoded = player.photo?.substringAfter("base64,", "")?.takeIf(String::isNotBlank)
        encoded?.let {
            runCatching {
                val bytes = Base64.decode(it, Base64.DEFAULT)
                val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
                BitmapFactory.decodeByteArray(bytes, 0, bytes.size, bounds)
                // This first pass only fills outWidth and outHeight and allocates no bitmap. If
                // the bytes cannot be read, the bounds stay negative, the loop below never runs,
                // and the sample size stays at 1.
                val targetPixels = (size * density).toInt().coerceAtLeast(1)
                var sample = BitmapFactory.Options().apply { inSampleSize = 1 }
                // Doubles inSampleSize while the next halving would still leave the longer side at
                // or above the target. Example: a 1000 px photo at 42 dp on a density of 2.625
                // gives a target of 110 px. 500, 250 and 125 all pass, but 62 does not, so the
                // sample size is 8 and the decoded side is about 125 px, never below the target.
                while (max(bounds.outWidth, bounds.outHeight) / (sample.inSampleSize * 2) >= targetPixels) {
                    sample.inSampleSize *= 2
                }
                // A null decode or any exception caught by runCatching gives a null photo, which
                // shows the initials.
                BitmapFactory.decodeByteArray(bytes, 0, bytes.size, sample)?.asImageBitmap()
            }.getOrNull()
        }
    }
    Box(
        Modifier
            .size(size.dp)
            .border(1.dp, line, CircleShape)
            .padding(2.dp)
            .clip(CircleShape)
            .background(Color(0xFFE8DDE2)),
        contentAlignment = Alignment.Center
    ) {
        // Crop fills the circular clip without distorting a photo whose aspect ratio is not
        // square.
        if (photo != null) {
            Image(
                photo,
                uiString("${player.name}'s photo"),
                Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop
            )
        } else {
            // Builds up to two initials from the whitespace-separated words, so "  ana  maria
            // lopez " gives "AM". A blank name splits to a single empty word, which has no first
            // character and gives empty text. The font is 31% of the avatar size, so 42 gives
            // about 13 sp.
            UiText(
                player.name.trim().split(Regex("\\s+")).take(2)
                    .mapNotNull { it.firstOrNull() }.joinToString("").uppercase(),
                color = burgundy,
                fontSize = (size * .31f).sp,
                fontWeight = FontWeight.Bold
            )
        }
    }
}

/**
 * Shows the player's avatar, name, number line and optional phone in one row. The row is clickable
 * and shows a trailing chevron only when onClick is supplied. When enabled is false, the row
 * ignores clicks and the name is greyed.
 */
@Composable
fun PlayerIdentityRow(
    player: ClubPlayer,
    subtitle: String = "",
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    actionDescription: String = "Open player card",
    onClick: (() -> Unit)? = null
) = Row(
    modifier.fillMaxWidth()
        .then(if (onClick != null) Modifier.clickable(enabled, onClick = onClick) else Modifier)
        .heightIn(min = 60.dp)
        .padding(vertical = 8.dp),
    verticalAlignment = Alignment.CenterVertically,
    horizontalArrangement = Arrangement.spacedBy(12.dp)
) {
    Avatar(player, 42)
    Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(3.dp)) {
        Text(
            player.name,
            color = if (enabled) ink else muted,
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold
        )
        // The subtitle is added only when it is non-blank and does not already start with
        // "PLAYER", so a caller cannot repeat the number prefix. For example, number 7 with "Table
        // 2" gives "PLAYER #7 · Table 2".
        UiText(
            uiString("PLAYER #${player.number}") + subtitle.takeIf { it.isNotBlank() && !it.startsWith("PLAYER") }
                ?.let { " · ${uiString(it)}" }
                .orEmpty(),
            color = muted,
            fontSize = 12.sp
        )
        player.phone?.let { Text(it, color = muted, fontSize = 12.sp) }
    }
    // The chevron follows the same onClick condition as the clickable modifier, so a
    // non-interactive row shows no affordance.
    if (onClick != null) UiIcon(Icons.Outlined.ChevronRight, actionDescription, Modifier.size(20.dp), muted)
}
@Composable
fun PlayersScreen(
    club: ClubSnapshot,
    onOpenPlayer: (ClubPlayer) -> Unit,
    onAddPlayer: () -> Unit,
    openedFromRevenueKey: String? = null
) {
    // The controller comes from a composition local and may be absent. In that case the hide
    // callback below does nothing.
    val controller = LocalClubController.current
    // Forwards everything to PlayerRankingsScreen and adds only the hide-break-record action bound
    // to the controller.
    PlayerRankingsScreen(club, onOpenPlayer, onAddPlayer, { controller?.hideBreakRecord(it) }, openedFromRevenueKey)
}

@Composable
fun PlayerCollectibleCard(player: ClubPlayer, scope: String) {
    // Checks for any code point in U+0600–U+06FF to pick the Arabic typeface and the smaller
    // Arabic type sizes below.
    val arabic = player.name.any { it.code in 0x0600..0x06FF }
    val typeface = if (arabic) ClubArabic else ClubDisplay
    BoxWithConstraints(Modifier.fillMaxWidth()) {
        // Compact mode applies when the card is narrower than 360 dp or the user font scale is
        // above 1.3. It shrinks the padding, the avatar and the text, and it moves the barcode
        // from the right edge into the text column.
        val compact = maxWidth < 360.dp || LocalDensity.current.fontScale > 1.3f
        Surface(
            Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(16.dp),
            color = MiviVexTokens.header
        ) {
            Row(
                Modifier.fillMaxWidth().padding(if (compact) 18.dp else 24.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(if (compact) 14.dp else 18.dp)
            ) {
                Avatar(player, if (compact) 74 else 86)
                Column(
                    Modifier.weight(1f),
                    verticalArrangement = Arrangement.spacedBy(if (compact) 10.dp else 12.dp)
                ) {
                    Box(Modifier.fillMaxWidth()) {
                        UiText(
                            "CLUB PASS",
                            style = TextStyle(Color.White, 13.sp, FontWeight.Black, letterSpacing = if (compact) 1.8.sp else 2.4.sp),
                            overflow = TextOverflow.Ellipsis
                        )
                    }
                    // Long Arabic names, above 12 characters, get 24/36 sp. Other Arabic names get
                    // 28/40 sp, compact Latin names 30/38 sp, and the rest 36/42 sp. With two
                    // lines allowed, longer names wrap before they are ellipsized.
                    UiText(
                        player.name,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis,
                        style = TextStyle(
                            Color.White,
                            when {
                                arabic && player.name.length > 12 -> 24.sp
                                arabic -> 28.sp
                                compact -> 30.sp
                                else -> 36.sp
                            },
                            FontWeight.Black,
                            fontFamily = typeface,
                            lineHeight = when {
                                arabic && player.name.length > 12 -> 36.sp
                                arabic -> 40.sp
                                compact -> 38.sp
                                else -> 42.sp
                            }
                        )
                    )
                    // In compact mode, the ID, scope and barcode stack vertically under the name.
                    // Otherwise, the ID and scope share one row and the barcode sits at the far
                    // right.
                    if (compact) {
                        UiText("ID · #${player.number}", style = TextStyle(muted, 12.sp, FontWeight.ExtraBold))
                        UiText(
                            scope,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                            style = TextStyle(Color.White, 10.sp, FontWeight.Black, letterSpacing = 1.sp)
                        )
                        Row(
                            Modifier.size(78.dp).clip(RoundedCornerShape(10.dp)).background(Color.White),
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.Center
                        ) {
                            // Pads the number to six characters, so 42 becomes "000042", which
                            // keeps the bar spacing steady for short IDs.
                            Barcode(player.number.toString().padStart(6, '0'), 64.dp, 38.dp)
                        }
                    } else {
                        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(18.dp)) {
                            UiText("ID · #${player.number}", style = TextStyle(muted, 12.sp, FontWeight.ExtraBold))
                            UiText(scope, style = TextStyle(Color.White, 10.sp, FontWeight.Black, letterSpacing = 2.sp))
                        }
                    }
                }
                // Adds a fixed gap between the text column and the right-hand barcode tile, which
                // exists only in the wide layout.
                if (!compact) UiSpacer(Modifier.width(10.dp))
                if (!compact) {
                    Row(
                        Modifier.size(78.dp).clip(RoundedCornerShape(10.dp)).background(Color.White),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.Center
                    ) {
                        Barcode(player.number.toString().padStart(6, '0'), 64.dp, 38.dp)
                    }
                }
            }
        }
    }
}

/** Draws the digits as bars, one bar per digit, its width following the digit. */
@Composable
private fun Barcode(code: String, width: Dp, height: Dp) {
    Canvas(Modifier.size(width, height)) {
        // Each character gets an equal slot of the canvas width. Six digits on 64 dp give slots of
        // about 10.7 dp.
        val step = size.width / code.length
        // The bar width is (1 + digit mod 4)/6 of the slot, so digits 0 and 4 fill one sixth and
        // digits 3 and 7 fill four sixths. Every bar starts at the left edge of its slot.
        // digitToInt accepts only digit characters.
        code.forEachIndexed { i, digit -> drawRect(Color.Black, Offset(i * step, 0f), Size(step * (1 + digit.digitToInt() % 4) / 6f, size.height)) }
    }
}

/** The card's heading: back and the player's name, then the edit and archive/restore actions. */
@Composable
private fun PlayerHeader(player: ClubPlayer, onBack: () -> Unit, onEdit: () -> Unit, onArchive: () -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        Box(Modifier.weight(1f)) { DetailHeading(player.name, "Club ID #${player.number}", onBack, true, false) }
        TonalIconAction(Icons.Outlined.Edit, "Edit profile", onEdit)
        TonalIconAction(Icons.Outlined.Inventory2, if (player.archived) "Restore player" else "Archive player", onArchive)
    }
}

/**
 * Lets the user pick one history table or all tables as the statistics scope. A null selection
 * means all tables.
 */
@Composable
fun TableFilter(
    club: ClubSnapshot,
    selected: String?,
    onSelect: (String?) -> Unit,
    label: String = "Statistics scope"
) {
    var open by remember { mutableStateOf(false) }
    // Index 0 of the options is the all-tables entry, so table names sit one position after their
    // index in historyTables.
    val options = listOf(ct("All tables", "Toutes les tables")) + club.historyTables.map(ClubTable::name)
    // An id that matches no history table falls back to the all-tables label.
    val current = club.historyTables.firstOrNull { it.id == selected }?.name ?: options.first()
    SelectField(label, current, onClick = { open = true })
    if (open) {
        // indexOfFirst returns -1 for a null or unknown id, and adding 1 turns that into 0, the
        // all-tables row. A table at index 2 is shown at position 3.
        ChoiceSheet(label, options, club.historyTables.indexOfFirst { it.id == selected } + 1, { open = false }) {
            // Reverses the shift: position 0 sends null, and position i sends the id of
            // historyTables[i - 1].
            onSelect(if (it == 0) null else club.historyTables[it - 1].id)
        }
    }
}

/** Shows loyalty stamps as circles, or as a progress bar when they don't fit. */
@Composable
fun LoyaltyStampProgress(stamps: Int, target: Int) {
    BoxWithConstraints(Modifier.fillMaxWidth()) {
        // Circles are used only for ten or fewer stamps and only when 38 dp per circle plus 8 dp
        // gaps fit the width. Ten stamps need 380 + 72 = 452 dp. Any other case falls back to the
        // bar.
        if (target <= 10 && maxWidth >= (target * 38 + (target - 1) * 8).dp) {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                repeat(target) { index ->
                    Box(
                        Modifier
                            .size(38.dp)
                            .clip(CircleShape)
                            .background(if (index < stamps) green else Color.White)
                            .border(
                                1.dp,
                                if (index < stamps) green else Color(0xFFC7D0CA),
                                CircleShape
                            ),
                        contentAlignment = Alignment.Center
                    ) {
                        // Earned positions, where the index is below the stamp count, show a
                        // check. The rest show their 1-based number. A stamp count above the
                        // target simply fills every circle.
                        if (index < stamps) UiIcon(
                            Icons.Outlined.Check,
                            null,
                            Modifier.size(20.dp),
                            Color.White
                        ) else UiText(
                            "${index + 1}",
                            color = muted,
                            fontSize = 12.sp
                        )
                    }
                }
            }
        } else {
            // The fraction is clamped to 0–1, so surplus stamps show a full bar and a negative
            // count shows an empty one.
            LinearProgressIndicator(
                ((stamps / target.toFloat()).coerceIn(0f, 1f)),
                Modifier
                    .fillMaxWidth()
                    .height(8.dp), color = green
            )
        }
    }
}

@Composable
/** Presents the shared paid-game points and any separate unspent FREE-game rewards. */
fun LoyaltyPanel(
    player: ClubPlayer,
    club: ClubSnapshot,
    busy: Boolean,
    onReserve: (Boolean) -> Unit,
    onReturn: () -> Unit
) {
    // Only the rewards that belong to this player's number count for the status block.
    val rewards = club.rewards.filter { it.member == player.number }
    // Counts available rewards worth zero points. These are the separate free-game rewards, not
    // the point redemptions.
    val available = rewards.count { it.status == "available" && it.points == 0 }
    // Reserved and assigned are checked separately. Assigned wins over reserved in the status
    // chain below.
    val reserved = rewards.any { it.status == "reserved" }
    val assigned = rewards.firstOrNull { it.status == "assigned" }
    // Lowest non-zero redemption cost across the club's tables.
    val cheapestCost = club.tables
        .map { SpendingLoyalty.redemptionCost(it.quote(clubNow(), club.preferences).cents) }
        .filter { it > 0 }
        .minOrNull()
    Panel {
        PanelTitle(ct("Loyalty points · All tables", "Points de fidélité · Toutes les tables"))
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                UiText(
                    player.stamps.toString(),
                    color = green,
                    fontSize = 48.sp,
                    lineHeight = 52.sp,
                    fontFamily = ClubDisplay
                )
                UiText(
                    ct("POINTS AVAILABLE", "POINTS DISPONIBLES"),
                    color = green,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Bold
                )
            }
            UiIcon(Icons.Outlined.CardGiftcard, null, Modifier.size(36.dp), green)
        }
        UiText(
            ctCurrency(
                "The losing player earns 1 point per MAD 10 paid · Redeem 1 point for MAD 1",
                "Le joueur perdant gagne 1 point par tranche de 10 MAD payés · Utilisez 1 point pour 1 MAD"
            ),
            color = muted,
            fontSize = 13.sp
        )
        (player.spendCents % SpendingLoyalty.CENTS_PER_POINT).takeIf { it > 0 }?.let {
            // The remainder of spendCents modulo CENTS_PER_POINT is what has been paid toward the
            // next point. This line subtracts it from a full point to show what is still needed.
            // An exact multiple gives a remainder of 0, and the whole line is hidden.
            val remaining = SpendingLoyalty.CENTS_PER_POINT - it
            UiText(
                ct(
                    "${clubMoney(remaining)} until your next point.",
                    "Encore ${clubMoney(remaining, true)} pour le prochain point."
                ),
                color = green,
                fontSize = 13.sp
            )
        }
        // Disabling loyalty hides the lowest-cost line and disables reserving, but the point
        // balance and expiry are still shown.
        if (!club.preferences.loyaltyEnabled) {
            Notice(
                ct(
                    "Loyalty is disabled. Existing points keep their expiry date.",
                    "La fidélité est désactivée. Les points existants conservent leur échéance."
                )
            )
        }
        // The cost hint appears only when nothing is assigned or reserved and at least one table
        // quotes a non-zero cost.
        if (club.preferences.loyaltyEnabled && assigned == null && !reserved && cheapestCost != null) {
            UiText(
                ct(
                    "Lowest game cost: $cheapestCost points",
                    "Coût minimum d’une partie : $cheapestCost points"
                ),
                color = muted,
                fontSize = 12.sp
            )
        }
        // A cycleStarted of 0 means no paid game has started the expiry window yet. The date is
        // formatted in the club's configured time zone, not the device's.
        if (player.cycleStarted > 0L) {
            val formatter = SimpleDateFormat("dd MMM yyyy · HH:mm", clubLocale(LocalClubFrench.current))
                .apply { timeZone = TimeZone.getTimeZone(club.preferences.zone) }
            val expires = SpendingLoyalty.deadline(player.cycleStarted, club.preferences.expiryDays)
            Status(
                ct(
                    "Use points by ${formatter.format(Date(expires))}",
                    "Utilisez les points avant le ${formatter.format(Date(expires))}"
                ),
                amber,
                Icons.Outlined.Schedule
            )
        } else {
            UiText(
                ct(
                    "Your ${club.preferences.expiryDays}-day window starts with your first paid game.",
                    "Votre délai de ${club.preferences.expiryDays} jours débute à la première partie payante."
                ), color = muted, fontSize = 12.sp
            )
        }
        assigned?.let {
            // Matches the reward to a table by device. If no table matches, the text falls back to
            // "a table" / "une table".
            val table = club.tables.firstOrNull { table -> table.device == it.device }
            Status(
                if (it.points > 0) {
                    ct(
                        "${it.points} points used on ${table?.name ?: "a table"}",
                        "${it.points} points utilisés sur ${table?.name ?: "une table"}"
                    )
                } else {
                    ct(
                        "Previous free game assigned",
                        "Ancienne récompense attribuée"
                    )
                },
                burgundy,
                Icons.Outlined.TableRestaurant
            )
            UiText(
                ct(
                    "Unused points can be returned only after TV verification, and only before their expiry.",
                    "Les points inutilisés peuvent être restitués après vérification du téléviseur, avant leur expiration."
                ), color = muted, fontSize = 12.sp
            )
            OutlineButton(
                ct("Return unused reward", "Restituer la récompense inutilisée"),
                onReturn,
                Modifier.fillMaxWidth(),
                enabled = !busy,
                icon = Icons.Outlined.Sync
            )
        } ?: if (reserved) {
            // This runs only when assigned is null. The let block above ends in a Unit-returning
            // call and is never null, so the elvis never fires after it.
            Status(
                ct("Previous free game reserved", "Ancienne récompense réservée"),
                green,
                Icons.Outlined.CheckCircle
            )
            OutlineButton(
                ct("Cancel reservation", "Annuler la réservation"),
                { onReserve(false) },
                Modifier.fillMaxWidth(),
                enabled = !busy
            )
        } else if (available > 0) {
            // The reserve button is also disabled for archived players and while loyalty is off.
            // The cancel button above is blocked only while busy.
            UiText(
                ct(
                    "Previously earned free games: $available",
                    "Parties gratuites déjà acquises : $available"
                ), fontWeight = FontWeight.SemiBold
            )
            OutlineButton(
                ct(
                    "Use a previous free-game reward",
                    "Utiliser une ancienne récompense"
                ),
                { onReserve(true) },
                Modifier.fillMaxWidth(),
                enabled = !busy && !player.archived && club.preferences.loyaltyEnabled
            )
        } else Unit
        // This closing note is shown in every branch, including when the player has no rewards.
        UiText(
            ct(
                "Points accumulate until you choose to use them. Spending points does not extend the deadline. FREE games and tournament games earn no points.",
                "Les points se cumulent jusqu’à leur utilisation. Leur utilisation ne prolonge pas l’échéance. Les parties GRATUITES et les tournois ne rapportent aucun point."
            ), color = muted, fontSize = 12.sp
        )
    }
}

/**
 * Builds the player's card as a LazyColumn with these items in order: header, club card, optional
 * phone row, statistics, loyalty, and a paged recent-games block. It also opens an archive/restore
 * sheet whose options depend on the live table state.
 */
@Composable
fun PlayerCardScreen(
    player: ClubPlayer,
    club: ClubSnapshot,
    controller: ClubController,
    onEdit: () -> Unit,
    onBack: () -> Unit
) {
    val c = controller
    // The filter and the page are keyed by player number. Opening another player resets both,
    // while the same player keeps them across configuration changes.
    val filterState = rememberSaveable(player.number) { mutableStateOf<String?>(null) }
    val filter by filterState
    // The open state of the archive sheet uses plain remember, so the sheet closes after
    // recreation.
    val archivingState = remember { mutableStateOf(false) }
    val archiving by archivingState
    val recentPageState = rememberSaveable(player.number) { mutableIntStateOf(0) }
    var recentPage by recentPageState
    // Sorts the player's games, as p1 or p2, newest first by end time. Ties go to the higher id,
    // which keeps the page contents stable.
    val recentGames = remember(club.games, player.number) {
        club.games.filter { it.p1 == player.number || it.p2 == player.number }
            .sortedWith(compareByDescending<ClubGame> { it.ended }.thenByDescending { it.id })
    }
    // This value is the last page index, not a page count. 0–10 games give 0, 11 give 1, and 25
    // give 2 (pages 0, 1 and 2 of ten each).
    val totalPages = ((recentGames.size - 1).coerceAtLeast(0)) / 10
    // Clamping here keeps the current frame valid before the effect below writes the corrected
    // page back.
    val safePage = recentPage.coerceIn(0, totalPages)
    // When games disappear and the page count shrinks, the saved page is lowered so later
    // compositions agree with safePage.
    LaunchedEffect(totalPages) {
        if (recentPage > totalPages) recentPage = totalPages
    }
    val pageGames = recentGames.drop(safePage * 10).take(10)
    val listState = rememberLazyListState()
    // Starts equal to the initial page, so the scroll effect does nothing on first composition and
    // runs only after a real page change.
    val animatedPage = remember(player.number) { mutableIntStateOf(safePage) }
    // Bring the recent games block into view after the page changes.
    LaunchedEffect(safePage) {
        if (animatedPage.intValue == safePage) return@LaunchedEffect
        animatedPage.intValue = safePage
        // Waits one frame so the new page's rows are laid out before the list scrolls to them.
        withFrameNanos {}
        // The recent-games block is item 4: header, card, stats, loyalty, then games. The phone
        // row moves it to 5. Any change to the items above must change this index too.
        listState.animateScrollToItem(if (player.phone != null) 5 else 4)
    }
    // Statistics follow the selected scope. A null filter covers all tables.
    val stats = club.stats(player.number, filter)
    val busyState = c.busy.collectAsState()
    val busy by busyState
    val states by c.states.collectAsState()
    val pending by c.pending.collectAsState()
    // Finds a table whose state is active and where the player is p1, p2 or in the queue. Its key
    // is matched against table ids for the warning text.
    val activeEntry = states.entries.firstOrNull { (_, state) ->
        state.active && (
            player.number == state.p1 ||
                player.number == state.p2 ||
                player.number in state.queue
            )
    }
    // Archiving is blocked while the player is at an active table or while any controller
    // operation is pending. Restoring is never blocked.
    val archiveBlocked = activeEntry != null || pending.isNotEmpty()
    val selectedTable = club.historyTables.firstOrNull { it.id == filter }
    val scopeName = selectedTable?.name ?: ct("All tables", "Toutes les tables")
    LazyColumn(
        state = listState,
        contentPadding = PaddingValues(pageInset),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        item {
            PlayerHeader(player, onBack, onEdit) { archivingState.value = true }
        }
        item { PlayerCollectibleCard(player, scopeName) }
        // The phone row is added only when a phone exists, which is why the scroll target index
        // above changes.
        player.phone?.let { phone -> item { SettingsRow(Icons.Outlined.Phone, ct("Phone", "Téléphone"), phone) } }
        item {
            PlayerStatsItem(club, filterState, stats)
        }
        item { PlayerLoyaltyItem(player, club, busyState, c) }
        if (pageGames.isNotEmpty()) {
            // The stable key keeps the games block's identity across page changes. The block is
            // left out entirely when the player has no games.
            item(key = "recent-games") {
                PlayerCardGamesItem(
                    safePage,
                    recentGames,
                    pageGames,
                    player,
                    club,
                    recentPageState,
                    totalPages
                )(this)
            }
        }
    }
    // The sheet has three states: blocked archive (warning and Cancel only), restore, and archive.
    // Confirm is hidden only in the blocked case.
    if (archiving) {
        AppSheet(
            if (!player.archived && archiveBlocked) "Cannot archive ${player.name}"
            else if (player.archived) "Restore player?"
            else "Archive player?",
            "${player.name} · Club ID #${player.number}",
            busy, ArchiveConfirmDismiss(archivingState), {
                OutlineButton("Cancel", ArchiveConfirmDismiss(archivingState), Modifier.weight(1f), !busy)
                // An archived player can always be restored, even while tables are active or
                // operations are pending.
                if (player.archived || !archiveBlocked) {
                    OutlineButton(
                        if (player.archived) "Restore player"
                        else "Archive player",
                        ArchiveAction(c, player, onBack, archivingState),
                        Modifier.weight(1f), enabled = !busy,
                        icon = Icons.Outlined.Inventory2
                    )
                }
            }) {
            IllustratedState(
                if (!player.archived && archiveBlocked) Icons.Outlined.People else Icons.Outlined.Inventory2
            )
            LocalFormMessage.current?.let { Notice(it, NoticeTone.ERROR) }
            Notice(
                if (!player.archived && archiveBlocked) {
                    // Names the table from the active entry. When the block comes only from
                    // pending operations, activeEntry is null and the wait message is shown.
                    activeEntry?.let { (key, _) ->
                        val tableName = club.tables.firstOrNull { it.id == key }?.name
                            ?: "a table"
                        "This player is currently playing or queued at $tableName. Finish or remove the player first."
                    }
                        ?: "Wait for pending table operations to finish before archiving."
                } else {
                    "Their ID, name, match history and rewards will be kept."
                },
                if (!player.archived && archiveBlocked) NoticeTone.WARNING else NoticeTone.INFO
            )
        }
    }
}

/**
 * Falls back to "Player #n" when the number matches no player in the snapshot, for example a
 * removed player.
 */
fun nameOf(club: ClubSnapshot, number: Long) =
    club.players.firstOrNull { it.number == number }?.name ?: "Player #$number"

/**
 * Formats seconds as minutes and two-digit seconds, so 125 becomes "2:05". Locale.US keeps the
 * digits ASCII whatever the device locale.
 */
fun elapsed(seconds: Long) = "%d:%02d".format(Locale.US, seconds / 60, seconds % 60)

/**
 * The formatter has no time zone set, so it uses the JVM default zone. The locale follows the
 * club's French setting.
 */
@Composable
fun date(value: Long): String = SimpleDateFormat(
    "dd MMM, HH:mm",
    clubLocale(LocalClubFrench.current)
).format(Date(value))
