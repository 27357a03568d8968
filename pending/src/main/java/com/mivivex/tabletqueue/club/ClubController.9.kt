package com.mivivex.tabletqueue.club

import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import org.json.JSONObject

class ClubController {
    // Bumped when the club state is reset, so queued writes from an older state are skipped.
    @Volatile
    private var generation = 0L
    /**
     * SupervisorJob keeps one failed launch from cancelling the others.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default + Dispatchers.Main.immediate)
    /**
     * reportSelection holds this while it writes.
     */
    private val actions = Mutex()
    /**
     * Cleared whenever business hours or region change.
     */
    private val syncedBusiness = ConcurrentHashMap<String, Pair<String, Long>>()
    private val _clubUnlocked = MutableStateFlow(false)
    private val _states = MutableStateFlow(emptyMap<String, TableState>())
    private val _message = MutableStateFlow("")

    /**
     * Refuses while the player is p1, p2 or queued on any active table. onDone runs on Main only
     * after the store write succeeds.
     */
    fun archive(number: Long, archived: Boolean, onDone: () -> Unit) = action {
        if (_states.value.values.any { it.active && (it.p1 == number || it.p2 == number || number in it.queue) }) throw IllegalArgumentException("Finish or remove this player from their current table first.")
        store.archive(number, archived)
        withContext(Dispatchers.Main) { onDone() }
    }

    /**
     * The package check runs before the unlock check, so a package without loyalty always gets
     * that message.
     */
    fun loyaltyRule(days: Int, enabled: Boolean) = action {
        if (!packageAccess.loyalty) throw IllegalArgumentException("Loyalty is available with Club and above.")
        if (!_clubUnlocked.value) throw IllegalArgumentException("Unlock Club before changing loyalty rules.")
        store.setLoyaltyRule(days, enabled)
        _message.value = "Loyalty rule saved."
    }

    fun loyaltyExpiry(days: Int) = action {
        store.setLoyaltyExpiry(days)
        _message.value = "Loyalty expiry saved."
    }

    fun tablePricing(id: String, regular: Long, promo: Long?, enabled: Boolean, schedule: PromoSchedule?) = action {
        store.saveTablePricing(id, regular, promo, enabled, schedule)
        _message.value = "Table prices saved. New completed games use the selected price."
    }

    /**
     * Existing entries were recorded under the old hours, so they are all dropped.
     */
    fun businessHours(start: Int, end: Int) = action {
        store.savePreferences(store.preferences().copy(start, end))
        syncedBusiness.clear()
        _message.value = "Business hours saved. History and reports use the updated business dates."
    }

    fun reportFees(fee10: Long, fee12: Long) = action {
        store.savePreferences(store.preferences().copy(fee10 = fee10, fee12 = fee12))
        _message.value = "Report fees saved. Estimates use these fees for the selected period."
    }

    /**
     * A blank value is stored as null, and nothing is written when it equals the current language.
     */
    fun language(value: String) = action(refresh = false) {
        val selected = value.ifBlank { null }
        val current = store.preferences()
        if (selected != current.language) store.savePreferences(current.copy(language = selected))
    }

    /**
     * Reads the generation before waiting on the lock, so a reset that lands while this write is
     * queued skips it. Store errors are swallowed, and the write never goes through action.
     */
    fun reportSelection(value: ReportSelection): Job = scope.launch(Dispatchers.IO) {
        val current = generation
        actions.withLock {
            if (current == generation) runCatching { store.saveReportSelection(value) }
        }
    }

    fun reserve(number: Long, reserve: Boolean) = action {
        store.reserveReward(number, reserve)
    }

    fun returnUnusedReward(number: Long) = action {
        val reward = store.snapshot().rewards.firstOrNull { it.member == number && it.status == "assigned" } ?: error("No assigned reward to return.")
        val table = store.snapshot().tables.first { it.device == reward.device }
        lock(table).withLock {
            client(table).request("/venue/reward/release", JSONObject().put("frame_id", reward.frame))
            store.returnUnusedReward(table.device, reward.frame)
        }
        _message.value = if (reward.points > 0) "Unused points returned if they have not expired." else "Unused free game returned to the player's reservation."
    }

    fun region(country: String) = action(refresh = false) {
        store.setRegion(country)
        syncedBusiness.clear()
    }

}
