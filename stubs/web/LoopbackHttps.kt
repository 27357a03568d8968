// A stand-in's HTTPS listener on 127.0.0.1, shared by the club website and account cloud stand-ins (ClubWebsite.kt,
// AccountCloud.kt). Its certificate comes from the JVM key-store setting (javax.net.ssl.keyStore=stubs/web/loopback.p12,
// made for 127.0.0.1), which the run also names as its trust store. It stores every request it is sent.
package stubs.web

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList
import javax.net.ssl.SSLContext
import org.json.JSONObject

class LoopbackHttps(port: Int = 0) {
    private val server = HttpsServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        .apply { httpsConfigurator = HttpsConfigurator(SSLContext.getDefault()); start() }
    val origin = "https://127.0.0.1:${server.address.port}"
    /** Every request as (method path, body, bearer token). */
    val received = CopyOnWriteArrayList<Triple<String, ByteArray, String>>()

    /** Serves paths under [prefix]: the handler gets (exchange, body, bearer token) and gives back (status, reply). */
    fun route(prefix: String, handle: (HttpExchange, ByteArray, String) -> Pair<Int, Any?>) {
        server.createContext(prefix) { exchange ->
            exchange.use {
                val body = it.requestBody.readBytes()
                val token = it.requestHeaders.getFirst("Authorization").orEmpty().removePrefix("Bearer ")
                received += Triple("${it.requestMethod} ${it.requestURI.path}", body, token)
                val (status, reply) = synchronized(this) { handle(it, body, token) }
                val bytes = if (reply is ByteArray) reply else reply?.toString().orEmpty().toByteArray()
                it.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
                if (bytes.isNotEmpty()) it.responseBody.write(bytes)
            }
        }
    }

    fun json(body: ByteArray) = JSONObject(String(body))

    fun close() = server.stop(0)
}

/** Starts both stand-ins on one origin. Arguments: port (8443), account password, the club's venue id for a sync token. */
fun main(args: Array<String>) {
    val https = LoopbackHttps(args.getOrElse(0) { "8443" }.toInt())
    val website = ClubWebsite(https, args.getOrElse(1) { "club-password" })
    AccountCloud(https, website)
    println("Club website, club service and backup storage at ${https.origin} (-Dclub.website, -Dclub.service, -Dclub.storage)")
    println("Connection code: ${website.connectionCode()}" + (args.getOrNull(2)?.let { "  sync token: ${website.syncToken(it)}" } ?: ""))
}
