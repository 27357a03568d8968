package com.mivivex.tabletqueue

import androidx.compose.runtime.MutableState
import org.json.JSONObject

// Any size but "10ft" reads as "12ft".
internal fun normalizeTableSize(raw: String) = if (raw.trim().lowercase() == "10ft") "10ft" else "12ft"

// A missing key and a JSON null both read as null.
internal fun JSONObject.optLongOrNull(key: String): Long? = if (isNull(key)) null else optLong(key)
internal fun JSONObject.optIntOrNull(key: String): Int? = if (isNull(key)) null else optInt(key)
internal fun JSONObject.putNullable(key: String, value: Any?): JSONObject = put(key, value ?: JSONObject.NULL)

internal val DiscoveredServer.url: String get() = "http://$ip:$port"
internal fun baseUrl(server: DiscoveredServer?): String? = server?.url
@JvmName("baseUrlOf") internal fun baseUrl(server: MutableState<DiscoveredServer?>): String? = server.value?.url
internal fun MutableState<DiscoveredServer?>.baseUrl(): String? = value?.url
