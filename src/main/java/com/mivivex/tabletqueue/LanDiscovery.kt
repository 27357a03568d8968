/*
 * Finds a server on the local network by listening on a fixed UDP port for JSON broadcasts whose
 * pair code matches the caller's. It also reports this device's first non-loopback IPv4 address.
 * discover runs on the IO dispatcher and opens a fresh socket for each receive attempt, so an
 * ignored packet costs only one loop turn.
 */
package com.mivivex.tabletqueue

import com.mivivex.tabletqueue.club.TvDiscovery
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.NetworkInterface
import java.util.Collections

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.json.JSONObject

internal object LanDiscovery {
    private const val DISCOVERY_PORT = 53721
    private const val DEFAULT_SERVER_PORT = 8090

    // Listens for UDP broadcasts until one carries the expected pair code or the timeout runs out.
    suspend fun discover(timeoutMs: Int, expectedPairCode: String): DiscoveredServer? = withContext(Dispatchers.IO) {
        // Very small timeouts are raised to 300 ms; for example, 100 becomes 300.
        val timeout = timeoutMs.coerceAtLeast(300).toLong()
        val pairCode = TvDiscovery.normalizeCode(expectedPairCode)
        // Blank payload codes are rejected below, so a blank expected code could never match;
        // returning here skips opening any socket.
        if (pairCode.isBlank()) return@withContext null
        val started = System.currentTimeMillis()

        while (System.currentTimeMillis() - started < timeout) {
            val elapsed = System.currentTimeMillis() - started
            // Each receive waits only for the time left, but at least 150 ms, so the last attempt
            // can run up to about 150 ms past the overall timeout.
            val socketTimeout = (timeout - elapsed).toInt().coerceAtLeast(150)

            // A receive timeout or a payload that isn't JSON becomes null, and the loop tries
            // again while time remains.
            val server = runCatching {
                DatagramSocket(DISCOVERY_PORT).use { socket ->
                    socket.broadcast = true
                    socket.soTimeout = socketTimeout

                    val buffer = ByteArray(2048)
                    val packet = DatagramPacket(buffer, buffer.size)
                    socket.receive(packet)

                    val payload = String(packet.data, 0, packet.length, Charsets.UTF_8)
                    val data = JSONObject(payload)
                    if (data.optString("app") != "mivivex-main") return@use null

                    val payloadPairCode = TvDiscovery.normalizeCode(data.optString("pair_code", ""))
                    if (payloadPairCode.isBlank() || payloadPairCode != pairCode) return@use null

                    // An ip key in the payload wins, and the packet's sender address is used only
                    // when the key is absent.
                    val ip = data.optString("ip", packet.address.hostAddress ?: "")
                    val port = data.optInt("port", DEFAULT_SERVER_PORT)
                    val deviceId = data.optString("device_id", "")
                    if (ip.isBlank()) return@use null
                    DiscoveredServer(ip = ip, port = port, deviceId = deviceId, pairCode = payloadPairCode)
                }
            }.getOrNull()

            if (server != null) return@withContext server
        }

        null
    }

    /**
     * Returns the first address in interface enumeration order that is not loopback and has no
     * colon (IPv4). It returns an empty string when there is no such address or enumeration
     * throws.
     */
    fun localIpv4(): String {
        return runCatching {
            Collections.list(NetworkInterface.getNetworkInterfaces())
                .asSequence()
                .flatMap { intf -> Collections.list(intf.inetAddresses).asSequence() }
                .firstOrNull { address ->
                    !address.isLoopbackAddress && address.hostAddress?.contains(":") == false
                }
                ?.hostAddress
        }.getOrNull() ?: ""
    }
}
