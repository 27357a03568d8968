/*
 * Runs DNS-SD discovery for one fixed service type and keeps a map of resolved TV entries keyed by
 * service name. Most discovery callbacks post their work to the main-looper handler, which queues
 * found services and calls resolveNext, so at most one resolve runs at a time. The present set
 * records which services are currently seen, so a resolve that finishes after its service was lost
 * is dropped. close marks the instance stopped, clears every collection and stops discovery once
 * it has started.
 */
package com.mivivex.tabletqueue.club

import android.content.Context
import android.net.nsd.NsdManager
import android.net.nsd.NsdServiceInfo
import android.os.Handler
import android.os.Looper
import java.net.Inet4Address
import java.net.InetAddress
import java.util.ArrayDeque
import java.util.concurrent.ConcurrentHashMap
import kotlin.text.Charsets

/**
 * Discovers TV hosts on the LAN through NsdManager and resolves them one at a time.
 */
class LanServiceDiscovery(context: Context) {
    /**
     * Null when the service is missing; every use then falls through via ?. or an early return.
     */
    private val manager = context.getSystemService(Context.NSD_SERVICE) as? NsdManager
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Concurrent so all() can copy it from any thread while the main handler updates it.
     */
    private val found = ConcurrentHashMap<String, DiscoveredTv>()
    private val waiting = ArrayDeque<NsdServiceInfo>()
    private val present = mutableSetOf<String>()
    private var started = false
    private var stopped = false
    /**
     * Set while one resolveService call is outstanding; every outcome clears it before calling
     * resolveNext again.
     */
    private var resolving = false

    /**
     * Posted because listener is declared below and is only initialized after this init block
     * runs.
     */
    init { handler.post { start() } }

    private fun start() { runCatching { manager?.discoverServices("_caltevio._tcp.", NsdManager.PROTOCOL_DNS_SD, listener) } }

    private val listener = object : NsdManager.DiscoveryListener {
        override fun onDiscoveryStarted(serviceType: String) {
            started = true
            // A close that ran before discovery started could not stop it, so it is stopped here.
            if (stopped) runCatching { manager?.stopServiceDiscovery(this) }
        }
        override fun onDiscoveryStopped(serviceType: String) { started = false }
        override fun onStartDiscoveryFailed(serviceType: String, errorCode: Int) {
            handler.post {
                started = false
                runCatching { manager?.stopServiceDiscovery(this) }
                // Retry discovery after a short pause unless closed meanwhile
                handler.postDelayed({ if (!stopped) start() }, 5_000)
            }
        }
        override fun onStopDiscoveryFailed(serviceType: String, errorCode: Int) = Unit
        override fun onServiceFound(info: NsdServiceInfo) {
            handler.post {
                // trimEnd with an empty char array removes nothing, so this is an exact type
                // match.
                if (stopped || info.serviceType.trimEnd(*charArrayOf()) != "_caltevio._tcp.".trimEnd(*charArrayOf())) return@post
                // onServiceLost removes this mark, which makes a later resolve result for the
                // service be ignored.
                present += info.serviceName
                waiting.add(info)
                resolveNext()
            }
        }
        override fun onServiceLost(info: NsdServiceInfo) {
            handler.post {
                present.remove(info.serviceName)
                found.remove(info.serviceName)
            }
        }
    }

    private fun resolveNext() {
        // A call while a resolve is pending leaves the queue for that resolve's callback to
        // continue.
        if (resolving || stopped) return
        val nsd = manager ?: return
        val info = waiting.poll() ?: return
        resolving = true
        val resolveStarted = runCatching {
            nsd.resolveService(info, object : NsdManager.ResolveListener {
                override fun onResolveFailed(info: NsdServiceInfo, errorCode: Int) {
                    handler.post {
                        resolving = false
                        resolveNext()
                    }
                }

                override fun onServiceResolved(resolved: NsdServiceInfo) {
                    handler.post {
                        // runCatching keeps a bad attribute or address from skipping the flag
                        // reset and the next resolve below.
                        if (!stopped && resolved.serviceName in present) runCatching {
                            val host: InetAddress? = resolved.host
                            val device = resolved.attributes["device"]?.let { String(it, Charsets.UTF_8) }.orEmpty()
                            val code = TvDiscovery.normalizeCode(resolved.attributes["code"]?.let { String(it, Charsets.UTF_8) }.orEmpty())
                            // Stores nothing unless the host is IPv4, neither wildcard nor
                            // multicast, the device name has 1 to 100 characters, the code is
                            // non-blank and the port is valid.
                            if (host is Inet4Address && !host.isAnyLocalAddress && !host.isMulticastAddress &&
                                device.length in 1..100 && code.isNotBlank() && resolved.port in 1..65535
                            ) {
                                // Keyed by service name, so resolving the same service again
                                // replaces its entry.
                                found[resolved.serviceName] = DiscoveredTv(device, host.hostAddress ?: "", resolved.port, code)
                            }
                        }
                        resolving = false
                        resolveNext()
                    }
                }
            })
        }
        // If resolveService threw, clear the flag here and move on to the next queued service.
        if (resolveStarted.isFailure) {
            resolving = false
            resolveNext()
        }
    }

    /** Returns the TV hosts resolved so far. */
    fun all(): List<DiscoveredTv> = found.values.toList()

    /**
     * Posted so it runs after callbacks already queued; stopped then makes later found, resolved
     * and retry work do nothing.
     */
    fun close() {
        handler.post {
            stopped = true
            waiting.clear()
            found.clear()
            present.clear()
            if (started) runCatching { manager?.stopServiceDiscovery(listener) }
        }
    }
}
