/*
 * Runs a long-lived UDP loop on an IO coroutine scope that sends discovery probes and turns JSON
 * replies into entries in a shared presence cache. current, find and allForRecovery read that
 * cache after merging in results from a second LAN service lookup. The loop publishes its bound
 * socket through a volatile field so callers can send an extra probe at once; while the socket is
 * being rebuilt the field is null and callers just wait. close cancels the loop, closes both
 * discovery sources and releases the multicast lock.
 */
package com.mivivex.tabletqueue.club

import android.content.Context
import android.net.wifi.WifiManager
import com.caltevio.licensing.LanDiscovery
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.SocketTimeoutException
import java.util.concurrent.CancellationException
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Finds TV main apps on the LAN over UDP. A background listener probes the
 * configured addresses every two seconds and records the TVs that answer with
 * their device id, port and pair code, so a TV's address may change freely.
 */
class TvDiscovery(
    context: Context,
    private val listenPort: Int = 53721,
    private val probePort: Int = 53722,
    private val scanMillis: Long = 3_500,
    private val probeAddresses: () -> List<InetAddress> = { broadcastAddresses() },
) : TvLocator {

    private val context = context.applicationContext
    @Volatile private var socket: DatagramSocket? = null
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val presence = TvPresenceCache()
    private val services = LanServiceDiscovery(this.context)
    private var multicast: WifiManager.MulticastLock? = null

    init {
        // The lock is not reference counted, so the single release in close frees it; any failure
        // here is swallowed and discovery runs without the lock.
        runCatching {
            val wifi = this.context.getSystemService(Context.WIFI_SERVICE) as? WifiManager
            multicast = wifi?.createMulticastLock("mivivex-tv-discovery")
                ?.apply { setReferenceCounted(false); acquire() }
        }
        scope.launch {
            while (isActive) {
                try {
                    // The socket is created unbound so reuseAddress can be set before bind, where
                    // it takes effect.
                    DatagramSocket(null).use { udp ->
                        udp.reuseAddress = true
                        udp.broadcast = true
                        udp.bind(InetSocketAddress(listenPort))
                        // The timeout makes receive return at least every 500 ms, so the loop can
                        // check isActive and keep probing on a quiet network.
                        udp.soTimeout = 500
                        socket = udp
                        // Starting at zero makes the first pass probe at once.
                        var nextProbeAt = 0L
                        while (isActive) {
                            val now = monotonicMillis()
                            if (now >= nextProbeAt) { probe(udp); nextProbeAt = now + 2_000 }
                            // Replies longer than 4096 bytes are cut short, fail JSON parsing and
                            // are dropped by accept.
                            val packet = DatagramPacket(ByteArray(4096), 4096)
                            try {
                                udp.receive(packet)
                                accept(packet)
                            } catch (ignored: SocketTimeoutException) {
                            }
                        }
                    }
                } catch (error: CancellationException) {
                    // Cancellation is rethrown so close ends the loop instead of triggering the
                    // restart below.
                    throw error
                } catch (ignored: Exception) {
                    // The presence listener restarts by itself after socket failures.
                    if (isActive) delay(1_000)
                } finally {
                    // Cleared on every exit so callers never probe through a closed socket.
                    socket = null
                }
            }
        }
    }

    // Malformed or rejected packets are silently ignored. Example: a reply with pair_code "ab-12"
    // is stored as "AB12", and a missing port becomes 8090.
    private fun accept(packet: DatagramPacket) {
        runCatching {
            val obj = JSONObject(String(packet.data, packet.offset, packet.length, Charsets.UTF_8))
            val device = obj.optString("device_id")
            val pairCode = normalizeCode(obj.optString("pair_code"))
            val port = obj.optInt("port", 8090)
            if (obj.optString("app") == "mivivex-main" &&
                device.isNotBlank() && device.length <= 100 && pairCode.isNotBlank() && port in 1..65535 &&
                !packet.address.isAnyLocalAddress && !packet.address.isMulticastAddress
            ) {
                presence.record(DiscoveredTv(device, packet.address.hostAddress.orEmpty(), port, pairCode))
            }
        }
    }

    suspend fun allForRecovery(): List<DiscoveredTv> {
        socket?.let(::probe)
        // Always waits the full scan time, even when replies arrive early.
        delay(scanMillis)
        refreshServices()
        return presence.all()
    }

    private fun refreshServices() {
        services.all().forEach { service ->
            if (presence.current("", service.device).isEmpty()) presence.record(service)
        }
    }

    override fun current(code: String, device: String): List<DiscoveredTv> {
        refreshServices()
        return presence.current(normalizeCode(code), device)
    }

    override suspend fun find(code: String, device: String): List<DiscoveredTv> {
        val normalized = normalizeCode(code)
        // Throws IllegalArgumentException with a user-facing message when both inputs are blank.
        require(normalized.isNotBlank() || device.isNotBlank()) { "Enter the pair code shown on the TV." }
        // A monotonic clock keeps wall-clock changes from stretching or cutting the scan.
        val deadline = monotonicMillis() + scanMillis
        socket?.let(::probe)
        // A requested device ends the scan as soon as it appears; otherwise
        // the full scan runs so every answering TV is seen.
        while (coroutineContext.isActive &&
            monotonicMillis() < deadline &&
            (device.isBlank() || current(normalized, device).isEmpty())
        ) delay(100)
        return current(normalized, device)
    }

    private fun probe(sender: DatagramSocket) {
        val payload =
            """{"app":"elocho-controller","action":"discover"}""".toByteArray()
        // Each address gets one probe, and a failed send to one address does not stop the rest.
        probeAddresses().distinctBy { it.hostAddress }.forEach { target ->
            runCatching { sender.send(DatagramPacket(payload, payload.size, target, probePort)) }
        }
    }

    fun close() {
        scope.cancel(); services.close(); socket?.close()
        runCatching { multicast?.takeIf { it.isHeld }?.release() }
    }

    companion object {
        private fun monotonicMillis(): Long = System.nanoTime() / 1_000_000

        fun normalizeCode(raw: String): String =
            raw.trim().uppercase().filter { it.isLetterOrDigit() }.take(12)

        fun broadcastAddresses(): List<InetAddress> = buildList {
            // Loopback is probed too, so a TV app on this same device can answer.
            add(InetAddress.getByName("127.0.0.1"))
            addAll(LanDiscovery.broadcasts())
        }
    }
}
