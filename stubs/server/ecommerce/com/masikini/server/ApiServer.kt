// Stand-in for the app's API server (Config.BASEURLV2), which cannot be had: a small working
// replacement on the JDK's HttpServer, on 127.0.0.1 and a free port, answering the paths of
// RetrofitInterface under /api/v2/. State lives in memory; the catalogue comes from the data files
// beside this file. Every answer is computed from the request and that state, always HTTP 200
// with a JSON body. Images in the data are served by the server itself as small placeholders.
package ecommerce.com.masikini.server

import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.atomic.AtomicInteger
import javax.imageio.ImageIO

class ApiServer(dataDir: File = File("stubs/server")) {

    /** One request: the method, the path captures of its route, its query and form fields, and its query alone. */
    class Call(val method: String, val path: List<String>, val params: Map<String, String>, val query: Map<String, String>) {
        operator fun get(name: String): String = params[name] ?: ""
    }

    private val http: HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private val routes = ArrayList<Pair<Regex, (Call) -> Any?>>()
    val gson = GsonBuilder().serializeNulls().create()
    private val busy = AtomicInteger()
    @Volatile private var lastAnswer = 0L
    val port: Int get() = http.address.port
    /** The base URL the app's Config.BASEURLV2 takes (system property masikini.api). */
    val baseUrl: String get() = "http://127.0.0.1:$port/api/v2/"

    val catalogue: JsonObject = read(File(dataDir, "catalogue.json"))
    val cars: JsonObject = read(File(dataDir, "cars.json"))
    val shop = Shop(this)

    init {
        catalogueRoutes()
        shop.routes()
        carRoutes()
        http.createContext("/") { exchange -> serve(exchange) }
        http.start()
    }

    fun stop() = http.stop(0)

    /** True when no request is open and none has been answered for the given time. */
    fun quietFor(millis: Long): Boolean = busy.get() == 0 && System.currentTimeMillis() - lastAnswer >= millis

    /** Registers a handler for a path under /api/v2/, where {name} stands for one path segment. */
    fun route(pattern: String, handler: (Call) -> Any?) {
        routes.add(Regex(pattern.replace(Regex("\\{[^}]+}"), "([^/]*)")) to handler)
    }

    /** An image URL on this server for a name in the data files. */
    fun image(name: String): String = "http://127.0.0.1:$port/img/$name"

    fun answer(status: Boolean, message: String, results: Any? = null): Map<String, Any?> =
        mapOf("status" to status, "message" to message, "results" to results)

    private fun read(file: File): JsonObject =
        if (file.exists()) JsonParser.parseString(file.readText()).asJsonObject else JsonObject()

    private fun serve(exchange: HttpExchange) {
        busy.incrementAndGet()
        try {
            respond(exchange)
        } finally {
            lastAnswer = System.currentTimeMillis()
            busy.decrementAndGet()
        }
    }

    private fun respond(exchange: HttpExchange) {
        val uri = exchange.requestURI
        val bytes: ByteArray
        var type = "application/json"
        if (uri.rawPath.startsWith("/img/")) {
            bytes = placeholder(uri.rawPath)
            type = "image/png"
        } else {
            val query = LinkedHashMap<String, String>()
            decode(uri.rawQuery, query)
            val params = LinkedHashMap(query)
            decode(String(exchange.requestBody.readBytes()), params)
            val path = uri.rawPath.removePrefix("/api/v2/")
            var result: Any? = answer(false, "No such path: $path")
            for ((regex, handler) in routes) {
                val match = regex.matchEntire(path) ?: continue
                val call = Call(exchange.requestMethod, match.groupValues.drop(1).map { URLDecoder.decode(it, "UTF-8") }, params, query)
                result = try {
                    handler(call)
                } catch (e: Exception) {
                    answer(false, "Server error: $e")
                }
                break
            }
            bytes = gson.toJson(result).toByteArray()
        }
        exchange.responseHeaders.add("Content-Type", type)
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun decode(text: String?, into: MutableMap<String, String>) {
        if (text.isNullOrEmpty()) return
        for (pair in text.split("&")) {
            val parts = pair.split("=", limit = 2)
            into[URLDecoder.decode(parts[0], "UTF-8")] = URLDecoder.decode(parts.getOrElse(1) { "" }, "UTF-8")
        }
    }

    /** A small solid PNG whose colour follows the image's name, so that images tell apart. */
    private fun placeholder(name: String): ByteArray {
        val image = BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB)
        val graphics = image.createGraphics()
        graphics.color = Color(name.hashCode() and 0x7f7f7f or 0x404040)
        graphics.fillRect(0, 0, 64, 64)
        graphics.dispose()
        val out = ByteArrayOutputStream()
        ImageIO.write(image, "png", out)
        return out.toByteArray()
    }
}
