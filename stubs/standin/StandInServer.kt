// Stand-in for the app's account server and ad server, on 127.0.0.1 (JDK's HTTP server). It holds
// the signed-in account's password, given at its start, and logs each request it takes.
package standin

import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.CopyOnWriteArrayList

class StandInServer(@Volatile var password: String, port: Int = 0, val brandSafetyKeys: List<String> = listOf("violence", "tragedy")) {
    /** Each request taken: its path's last part and its values. */
    val requests = CopyOnWriteArrayList<Pair<String, Map<String, List<String>>>>()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    val url get() = "http://127.0.0.1:${server.address.port}"

    init {
        server.createContext("/") { handle(it) }
        server.start()
    }

    fun stop() = server.stop(0)

    private fun parse(text: String?) = text.orEmpty().split('&').filter { it.isNotEmpty() }.map {
        URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
    }

    private fun handle(exchange: HttpExchange) {
        val call = exchange.requestURI.path.substringAfterLast('/')
        val values = (parse(exchange.requestURI.rawQuery) + parse(exchange.requestBody.reader().readText()))
                .groupBy({ it.first }, { it.second })
        requests += call to values
        println("stand-in server: $call $values")
        val answer: Any? = when (call) {
            "changePassword" -> if (values["password"]?.single() == password) {
                password = values.getValue("new_password").single()
                mapOf("success" to true)
            } else {
                mapOf("success" to false, "errormessage" to "The current password is not correct")
            }
            "adQuery" -> {
                val section = values["section_id"]?.single()
                val ads = (1..(values["max_ads"]?.single()?.toInt() ?: 0)).map { mapOf("id" to "$section-ad-$it") }
                mapOf("success" to true, "sectionId" to section, "ads" to ads)
            }
            "adClick", "adImpression", "adMetric" -> mapOf("success" to true, "recorded" to "$call $values")
            "brandSafetyKeys" -> mapOf("keys" to brandSafetyKeys)
            else -> null
        }
        val body = (answer?.let { Gson().toJson(it) } ?: "not found").toByteArray()
        exchange.sendResponseHeaders(if (answer == null) 404 else 200, body.size.toLong())
        exchange.responseBody.use { it.write(body) }
    }
}
