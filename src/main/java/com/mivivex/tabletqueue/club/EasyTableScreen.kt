/*
 * Draws a table's control screen as one scrolling list: a header and notices, the scoreboard,
 * optional player and queue pickers, payment and start controls while the table is idle, and the
 * waiting list and finish-all controls during a regular game. Most screen state is created once in
 * EasyTableScreen and passed by reference into the item composables, so list items and the dialogs
 * drawn after the list read and write the same holders. Scrolling works through counters:
 * EasyTableScreenSelect stores a target index and bumps a counter, and a LaunchedEffect keyed on
 * that counter waits one frame and then scrolls. changeQueue hands a reordered queue to the
 * controller and closes the picker once the controller reports back.
 */
package com.mivivex.tabletqueue.club

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.WarningAmber
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.boundsInRoot
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp

/**
 * Builds the list items from the current table state and draws any open dialog or sheet on top.
 * Dialogs are chosen by nullable ids or flags, and each one clears its own flag when dismissed.
 */
@Composable
fun EasyTableScreen(table: ClubTable, state: TableState, club: ClubSnapshot, c: ClubController, pending: Boolean, onEdit: () -> Unit, onPlayer: (Long) -> Unit, onRemoved: () -> Unit = {}) {
    // busyState is passed on as a State rather than a Boolean, so child items read the latest
    // value when they recompose.
    val busyState = c.busy.collectAsState(); val busy by busyState; val tournaments = c.tournaments.collectAsState()
    // A value of 0L means no player is chosen for that side; rememberSaveable keeps the choices
    // across recreation.
    val p1State = rememberSaveable { mutableLongStateOf(0L) }; var p1 by p1State; val p2State = rememberSaveable { mutableLongStateOf(0L) }; var p2 by p2State
    // finishAll, removing, confirmed and unsupported use plain remember, so they are lost on
    // recreation while the other flags are restored.
    val pickerState = rememberSaveable { mutableStateOf<String?>(null) }; var picker by pickerState; val paymentState = rememberSaveable { mutableStateOf(false) }; var payment by paymentState; val redeemState = rememberSaveable { mutableStateOf<Long?>(null) }; var redeem by redeemState; val submittedState = rememberSaveable { mutableStateOf(false) }; var submitted by submittedState; val finishState = rememberSaveable { mutableStateOf(false) }; var finish by finishState; val finishAll = remember { mutableStateOf<TableState?>(null) }; val moreState = rememberSaveable { mutableStateOf(false) }; var more by moreState; val detailsState = rememberSaveable { mutableStateOf(false) }; var details by detailsState; val removing = remember { mutableStateOf(false) }; val showClubHub = rememberSaveable { mutableStateOf(false) }; val clubBracketIdState = rememberSaveable { mutableStateOf<Long?>(null) }; var clubBracketId by clubBracketIdState; val showTournamentsState = rememberSaveable { mutableStateOf(false) }; var showTournaments by showTournamentsState; val tournamentState = rememberSaveable { mutableStateOf(false) }; var tournament by tournamentState; val bracketIdState = rememberSaveable { mutableStateOf<Long?>(null) }; var bracketId by bracketIdState; val replaceState = rememberSaveable { mutableStateOf<Int?>(null) }; var replace by replaceState; val confirmed = remember { mutableStateOf<String?>(null) }; val unsupported = remember { mutableStateOf(false) }
    // A table in tournament mode can only be acted on while active if the package includes
    // tournaments; an idle table or a regular game skips that check.
    val active = state.active; val regular = state.mode != "tournament"; val canAct = state.online && !pending && !busy && c.tableAllowed(table) && (!active || regular || c.packageAccess.tournaments)
    // The price is quoted at the current club time, so it can change between recompositions.
    val price = table.quote(clubNow(), club.preferences).cents
    val redemptionCost = SpendingLoyalty.redemptionCost(price)
    // Archived players are left out, so a saved pick of an archived player no longer counts as
    // valid.
    val validIds = club.players.filterNot { it.archived }.map { it.number }.toSet()
    val selectedValid = p1 in validIds && p2 in validIds && p1 != p2
    // Blocks redemption when either chosen player has a reserved reward with zero points.
    val rewardBlocked = club.preferences.loyaltyEnabled && club.rewards.any { it.member in listOf(p1, p2) && it.status == "reserved" && it.points == 0 }
    // All conditions after the || must hold together. For example, with a cost of 10 stamps, a
    // chosen player holding 9 stamps makes the redemption invalid, and so does a cost of 0.
    val redeemValid = redeem == null || !rewardBlocked && redeem in listOf(p1, p2) && redemptionCost > 0 && club.players.any { it.number == redeem && it.stamps >= redemptionCost }
    // The counters only serve as effect keys; incrementing them restarts the scroll effect even
    // when the target index is the same as before.
    val list = rememberLazyListState(); val viewport = remember { mutableStateOf(Rect.Zero) }; val queuePicker = remember { mutableIntStateOf(0) }; val queueOpen = remember { mutableIntStateOf(0) }; val playerPicker = remember { mutableIntStateOf(0) }; val playerOpen = remember { mutableIntStateOf(0) }
    // Waiting one frame lets the newly added picker item be laid out before the scroll. The index
    // is clamped to the last item, or to 0 when the list is empty.
    LaunchedEffect(queueOpen.intValue) { if (queueOpen.intValue > 0 && picker == "queue") { withFrameNanos {}; list.animateScrollToItem(minOf(queuePicker.intValue, maxOf(list.layoutInfo.totalItemsCount - 1, 0))) } }
    // Only PlayerPicker receives this counter. With a pending notice and the table offline, the
    // scroll below goes to 1 + 1 + 1 = 3.
    val scoreOpen = remember { mutableIntStateOf(0) }
    // The scoreboard sits after the header and the optional pending and offline notices.
    LaunchedEffect(scoreOpen.intValue) { if (scoreOpen.intValue > 0) { withFrameNanos {}; list.animateScrollToItem((if (pending) 1 else 0) + 1 + (if (!state.online) 1 else 0)) } }
    // Runs only while a player picker is open, so a counter change after the picker has closed
    // does not scroll.
    LaunchedEffect(playerOpen.intValue) { if (playerOpen.intValue > 0 && (picker == "1" || picker == "2")) { withFrameNanos {}; list.animateScrollToItem(minOf(playerPicker.intValue, maxOf(list.layoutInfo.totalItemsCount - 1, 0))) } }
    // payment and details are keys but do not decide the scroll: changing either one scrolls to
    // the end only while more or showTournaments is set.
    LaunchedEffect(more, payment, details, showTournaments) { if (more || showTournaments) list.animateScrollToItem(maxOf(list.layoutInfo.totalItemsCount - 1, 0)) }
    // Turning loyalty off drops any chosen redemption.
    LaunchedEffect(club.preferences.loyaltyEnabled) { if (!club.preferences.loyaltyEnabled) redeem = null }
    // Changing either player drops a redemption chosen for a player who is no longer selected.
    LaunchedEffect(p1, p2) { if (redeem !in listOf(null, p1, p2)) redeem = null }
    // A new frame or a change in activity closes pickers and pending notices. When the table is
    // active, it also clears the start form, so the next idle period begins empty. The effect also
    // runs on the first composition.
    LaunchedEffect(state.frame, state.active) { picker = null; payment = false; replace = null; confirmed.value = null; if (active) { p1 = 0L; p2 = 0L; submitted = false; redeem = null } }
    // Back is captured only while a picker is open; otherwise it goes to the enclosing handler.
    BackHandler(picker != null) { picker = null }
    // The list's bounds in root coordinates are stored in viewport and handed to the waiting item.
    LazyColumn(modifier = Modifier.fillMaxSize().clipToBounds().onGloballyPositioned { viewport.value = it.boundsInRoot() }, state = list, contentPadding = PaddingValues(16.dp), reverseLayout = false, verticalArrangement = Arrangement.spacedBy(12.dp)) {
        // The order of these first items fixes the scoreboard index used by the scroll effect
        // above.
        item { TableHeader(table, pending, state) }; if (pending) item(content = ComposableSingletonsEasyTableScreenKt.lambda_1); if (!state.online) item(content = ComposableSingletonsEasyTableScreenKt.lambda_2)
        // The "scoreboard" key is what EasyTableScreenSelect looks for when it places the player
        // picker.
        item(key = "scoreboard") { EasyTableScreenScoreCardItem(state, club, active, canAct, pending, p1State, p2State, pickerState, replaceState, unsupported, c, list, queuePicker, queueOpen, playerPicker, playerOpen, busyState)(this) }
        // The player picker is added directly after the scoreboard, which matches the index + 1
        // target.
        if (picker == "1" || picker == "2") item(key = "player-picker") { PlayerPicker(club, c, pickerState, p1State, p2State, busy, scoreOpen) }
        // An idle table shows payment and start; an active one shows readiness, the replacement
        // notice and, in tournament mode, the tournament panel.
        if (!active) { item { LegacyPayment(rewardBlocked, redemptionCost, price, redeem) }; item { EasyTableScreenStartItem(canAct, selectedValid, redeemValid, c, table, price, submittedState, p1State, p2State, redeemState)(this) } } else { if (!state.ready && state.online) item(content = ComposableSingletonsEasyTableScreenKt.lambda_3); confirmed.value?.let { item { EasyTableScreenNoticeItem(it)(this) } }; if (!regular) item { EasyTableScreenPanelItem(state, club, table, clubBracketIdState, bracketIdState)(this) } }
        // The "waiting" key lets EasyTableScreenSelect find this item's index for the queue
        // picker.
        if (c.packageAccess.tabletQueue && active && regular) item(key = "waiting") { EasyTableScreenItem(state, table, active, club, canAct, pending, list, busyState, c, queuePicker, queueOpen, playerPicker, playerOpen, pickerState, viewport) }
        // Placed directly after the waiting item so that the waiting index + 1 points at it.
        if (c.packageAccess.tabletQueue && picker == "queue" && active && regular) item(key = "queue-picker") { EasyTableScreenQueueItem(state, club, active, c, pickerState, queueOpen, p1State, p2State, busyState, table) }
        item { TableOptionsRow(showClubHub, c, state, moreState, busyState).run { Content() } }
        if (c.packageAccess.tournaments && showTournaments) item { TournamentPanel(table, tournamentState, canAct, tournaments, state, pending, busyState, bracketIdState).run { Content() } }
        // The payment section below appears only when more is open and the table is idle.
        if (more) item { MoreSection(c, state, active, regular, finishState, canAct, club, paymentState, onEdit, detailsState, table, showTournamentsState, busy, p1, p2, removing) }
        if (more && payment && !active) item { PaymentSection(table, club, redeemState, p1, p2) }
        if (details && active) item { EasyTableScreenDetailsItem(state)(this) }
        if (!state.online && state.error != null) item { EasyTableScreenErrorItem(state)(this) }
        if (!state.online) item { EasyTableScreenRetryItem(c, table, busyState)(this) }
        if (active && regular) item(key = "finish-all") { EasyTableScreenFinishAllItem(canAct, state, c, finishAll)(this) }
    }
    // The snapshot taken when the dialog opened must still match the live frame and players
    // revision. If another change lands first, the confirm action is disabled.
    finishAll.value?.let { expected -> FinishAllGamesConfirmation(table, expected, busy, canAct && state.active && state.frame == expected.frame && state.playersRevision == expected.playersRevision, LocalFormMessage.current, { finishAll.value = null }) { c.finishAllGames(table, expected) { finishAll.value = null } } }
    // Closing the sheet also dismisses the controller message. onRemoved runs only from the
    // removal callback.
    if (removing.value) AdminDataSheet("Remove this table?", busy, { removing.value = false; c.dismissMessage() }, "Remove table", onConfirm = { password -> c.removeTable(table, password) { removing.value = false; onRemoved() } }) {
        UiText(table.name, style = MaterialTheme.typography.titleMedium)
        Notice("Removes this table connection from the controller. Players, saved game history and the TV's data are kept. You can pair the TV again later.", NoticeTone.WARNING)
    }
    if (finish) FinishDialog(table, state, club, busy, c) { finish = false }
    // Bracket pages are also disabled while a change is pending.
    bracketId?.let { id -> TournamentBracketPage(table, id, club, state, busy || pending, c) { bracketId = null } }
    if (c.packageAccess.tournaments && showClubHub.value) ClubTournamentHub(club, c) { showClubHub.value = false }
    // If the saved id no longer matches any club tournament, nothing is drawn and the id stays
    // set.
    clubBracketId?.let { id -> club.tournaments.firstOrNull { it.id == id }?.let { found -> ClubTournamentPage(found, club, c.states.collectAsState().value, busy, c) { clubBracketId = null } } }
    if (c.packageAccess.tournaments && tournament) TournamentEditor(table, club, busy, c, null) { tournament = false }
    // A confirmed replacement stores the returned id in confirmed, which appears as a notice item
    // until the next frame or activity change.
    replace?.let { slot -> ReplacePlayerDialog(table, state, slot, club, busy, pending, c, { replace = null }, { id -> confirmed.value = id }) }
    if (unsupported.value) FeedbackSheet("Update the scoreboard app", "This TV's scoreboard app does not support live player replacement. Update it before changing a player.", Icons.Outlined.WarningAmber, { unsupported.value = false }, NoticeTone.WARNING, actionLabel = "Close")
}

/**
 * Chooses colours from the table's activity: live when active and online, ink when active and
 * offline, and the surface colour when idle. Layout becomes compact below 440dp width or above a
 * font scale of 1.2.
 */
@Composable
internal fun EasyScoreCard(state: TableState, club: ClubSnapshot, p1: Long, p2: Long, activeSlot: String?, onSelect: (Int) -> Unit, enabled: Boolean) {
    val active = state.active; val choosing = activeSlot != null
    BoxWithConstraints(Modifier.fillMaxWidth()) {
        val phoneLayout = phoneLayout()
        val compact = maxWidth < 440.dp || LocalDensity.current.fontScale > 1.2f
        val activeText = if (active) Color.White else ink; val activeMuted = if (active) Color.White.copy(alpha = .82f) else muted
        val activeBg = if (active) { if (state.online) MiviVexTokens.live else ink } else MiviVexTokens.surface
        Surface(shape = RoundedCornerShape(MiviVexTokens.Shape.Card), color = activeBg, modifier = Modifier.fillMaxWidth()) {
        EasyScoreCardContent(compact, phoneLayout, active, state, activeMuted, activeText, p1, p2, club, choosing, activeSlot, onSelect, enabled)
    }
    }
}

// Opens a picker and asks the list to scroll just below the item it belongs to.
internal fun EasyTableScreenSelect(controller: ClubController, list: LazyListState, queuePicker: MutableIntState, queueOpen: MutableIntState, playerPicker: MutableIntState, playerOpen: MutableIntState, picker: MutableState<String?>, slot: String) {
    // Without the table-queue package, asking for the queue picker leaves every state unchanged.
    if (slot == "queue" && !controller.packageAccess.tabletQueue) return
    // If the waiting item is not visible, the target falls back to 0 + 1 = 1. If it sits at index
    // 4, the picker target is 5.
    if (slot == "queue") { queuePicker.intValue = (list.layoutInfo.visibleItemsInfo.firstOrNull { it.key == "waiting" }?.index ?: 0) + 1; queueOpen.intValue++ }
    // Both player slots share one counter and the same scoreboard-based target.
    if (slot == "1" || slot == "2") { playerPicker.intValue = (list.layoutInfo.visibleItemsInfo.firstOrNull { it.key == "scoreboard" }?.index ?: 0) + 1; playerOpen.intValue++ }
    // The picker is set after the counters, so the scroll effect sees the matching picker value
    // when it runs.
    picker.value = slot; controller.dismissMessage()
}

/**
 * Does nothing when the table is not live. The picker closes only through the controller's
 * completion callback.
 */
internal fun changeQueue(live: Boolean, controller: ClubController, table: ClubTable, state: TableState, picker: MutableState<String?>, ordered: List<Long>) {
    if (live) controller.queue(table, state.frame, ordered) { picker.value = null }
}
