package com.mivivex.tabletqueue.club

import android.content.Context
import com.caltevio.licensing.SignedLicenseGate
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import java.util.concurrent.ConcurrentHashMap

class ClubController(
    context: Context,
    enabled: Boolean = true,
    handler: ((Any?, Any?, Any?) -> Any?)? = null,
    fallbackHandler: ((Any?, Any?, Any?) -> Any?)? = null,
    gate: SignedLicenseGate? = null,
    licenseHandler: ((Any?, Any?, Any?) -> Any?)? = null,
    listener: ((Any?, Any?) -> Any?)? = null,
    provider: (() -> Any?)? = null,
) {
    private val tabletRecovery = TabletRecovery(store, webSharing)
    private val recovery = ClubRestoreRecovery(store, webSharing)
    val licensing = TabletLicense(context, tabletRecovery)
    private val webSyncLock = Mutex()
    internal val pollLock = Mutex()
    internal val syncedRoster = ConcurrentHashMap<String, Int>()
    internal val languageSync = TabletLanguageSync()
    private val syncedBusiness = ConcurrentHashMap<String, Pair<String, Long>>()

    private val _clubUnlocked = MutableStateFlow(false)
    internal val _message = MutableStateFlow("")
    val tabletRecoveryStatus: MutableStateFlow<String>
        get() = tabletRecovery.status

    // True once the club password has been entered for this club.
    fun unlockClub(password: String): Boolean = LocalClubAccess.matches(password).also { accepted -> if (accepted) _clubUnlocked.value = true }

    fun lockClub() { _clubUnlocked.value = false }

    fun requestActivation(url: String, identifier: String, code: String, onDone: () -> Unit) {
        action(busy = false) {
            // Activation and recovery both take pollLock before webSyncLock, so the two cannot
            // wait on each other's locks.
            pollLock.withLock {
                webSyncLock.withLock {
            // Country and currency are read before login because the restore below can replace the
            // stored preferences.
            val existing = store.preferences()
            ClubRegion.requireSelection(existing.country, existing.currency)
            tabletRecovery.login(identifier, code)
            if (tabletRecovery.pending) tabletRecovery.restoreFromTvs()
            val current = store.preferences()
            // Writes the earlier country and currency back over whatever the restore saved.
            store.savePreferences(current.copy(country = existing.country, currency = existing.currency))
            // Cached roster, business and language state belonged to the previous account, so it
            // is dropped.
            syncedRoster.clear()
            syncedBusiness.clear()
            languageSync.clear()
            refresh()
            licensing.reset(); licensing.refresh(true)
            // onDone runs on the main thread while both locks are still held.
            withContext(Dispatchers.Main) { onDone() }
                }
            }
            // The message is set only after the locks are released, so it reflects the refreshed
            // licence state.
            _message.value = when {
                webSharing.hasPendingActivation() -> "Connecting your account. No website approval is needed."
                licensing.active.value -> "Activation complete. Your tablet is ready."
                else -> "Account connected. ${licensing.detail.value}"
            }
        }
    }

    fun recoverExistingTablet(identifier: String, code: String, password: String, onDone: () -> Unit) {
        action(busy = false) {
            pollLock.withLock {
                webSyncLock.withLock {
            tabletRecovery.legacy(identifier, code, password)
            syncedRoster.clear()
            syncedBusiness.clear()
            languageSync.clear()
            refresh()
            licensing.refresh(true)
            withContext(Dispatchers.Main) { onDone() }
                }
            }
            // The wording depends on whether legacy recovery data is stored.
            _message.value = if (store.hasLegacyRecovery()) {
                "Players and scores recovered. Earlier charges and points balances were not stored on the TVs. Set each recovered table’s price in Club before starting a game."
            } else {
                "Club restored. Your table connections and saved records are back."
            }
        }
    }

}
