/*
 * Builds the list of IPv4 addresses that LAN discovery broadcasts go to. The list starts with the
 * global broadcast address and adds one address for each address on an interface that is up and
 * not loopback. That address comes from the interface, or is computed from its prefix. A system
 * property can replace the whole list with one host.
 */
package com.caltevio.licensing

import java.net.Inet4Address
import java.net.InetAddress
import java.net.NetworkInterface
import java.util.Collections

object LanDiscovery {
    const val SERVICE_TYPE = "_caltevio._tcp."

    fun broadcasts(): List<InetAddress> {
        // The setting mivivex.discovery.host (e.g. 127.0.0.1 in tests) replaces every broadcast address.
        System.getProperty("mivivex.discovery.host")?.let { return listOf(InetAddress.getByName(it)) }
        val candidates = mutableListOf<InetAddress>()
        candidates += InetAddress.getByName("255.255.255.255")
        // Errors while listing interfaces are swallowed, so the global broadcast address always
        // remains.
        runCatching {
            val interfaces = Collections.list(NetworkInterface.getNetworkInterfaces())
                .filter { it.isUp && !it.isLoopback }
            interfaces.flatMap { it.interfaceAddresses }.forEach { interfaceAddress ->
                val broadcast = interfaceAddress.broadcast
                    ?: broadcast(interfaceAddress.address, interfaceAddress.networkPrefixLength.toInt())
                broadcast?.let(candidates::add)
            }
        }
        // Duplicates are removed by their text form, and the first one seen is kept.
        return candidates.distinctBy { it.hostAddress }
    }

    // Derives the IPv4 broadcast address by setting all host bits of the address.
    fun broadcast(address: InetAddress, prefix: Int): InetAddress? {
        // Prefixes /31 and /32 give null, as do non-IPv4 and loopback addresses.
        if (address !is Inet4Address || prefix < 1 || prefix >= 31 || address.isLoopbackAddress) return null
        val bytes = address.address
        // Packs the four bytes big-endian into a Long, and masking with 0xFF keeps each byte
        // unsigned.
        val hostAddress = bytes.fold(0L) { acc, byte -> (acc shl 8) or (byte.toLong() and 0xFF) }
        val mask = ((1L shl (32 - prefix)) - 1L)
        val value = hostAddress or mask
        val result = ByteArray(4) { index -> (value shr (24 - index * 8)).toByte() }
        return InetAddress.getByAddress(result)
    }
}
