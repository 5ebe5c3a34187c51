// Stands in for the app's shop server: the HTTP front on 127.0.0.1, and the calls tests make to move orders on.
package shopserver

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLConnection
import java.net.URLDecoder
import java.util.Base64
import java.util.concurrent.Executors

object ShopServer {
    const val TRACKING_PATH = "/kuaidi100/query"
    private const val API = "/shoes/api/"
    private val PLACEHOLDER = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAAAAADhZOFXAAAADklEQVR42mM4AwUMlDEALLEzAYd+cnAAAAAASUVORK5CYII=")
    private var server: HttpServer? = null
    private var store = Store()
    var base = ""
        private set

    @JvmStatic
    fun main(args: Array<String>) {
        start(args.firstOrNull()?.toInt() ?: 18080)
        println("shop server on $base")
        Thread.currentThread().join()
    }

    @Synchronized
    fun start(port: Int = 18080): ShopServer {
        if (server != null) return this
        val s = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        s.executor = Executors.newFixedThreadPool(4) { Thread(it, "shopserver").apply { isDaemon = true } }
        s.createContext("/") { serve(it) }
        Thread { s.start() }.apply { isDaemon = true; start(); join() }
        server = s
        base = "http://127.0.0.1:" + s.address.port
        return this
    }

    @Synchronized
    fun stop() {
        server?.stop(0)
        server = null
    }

    @Synchronized
    fun reset() {
        store = Store()
    }

    @Synchronized
    fun lastSmsCode(phone: String): String? = store.sms[phone]

    @Synchronized
    fun orderNumbers(phone: String): List<String> =
        store.orders.filter { o -> !o.deleted && store.users.any { it.id == o.userId && it.phone == phone } }.map { it.recordNum }.reversed()

    @Synchronized
    fun setOrderState(recordNum: String, state: Int) {
        val o = store.order(recordNum) ?: throw IllegalArgumentException("no order $recordNum")
        o.state = state
        o.lines.filter { state !in 6..8 || it.state in 6..8 }.forEach { it.state = state }
    }

    @Synchronized
    fun ship(recordNum: String, company: String, trackingNo: String) {
        setOrderState(recordNum, 3)
        val o = store.order(recordNum)!!
        o.logisticsName = company
        o.logisticsNum = trackingNo
        val now = System.currentTimeMillis()
        o.traces += now - 3_600_000 to "【${o.shop.name}】已发货，快件已揽收"
        o.traces += now to "快件运输中，正在派送"
    }

    private fun serve(ex: HttpExchange) {
        try {
            val path = ex.requestURI.path
            when {
                path.startsWith(API) && ex.requestMethod == "POST" -> {
                    val r = read(ex)
                    val p = path.removePrefix(API)
                    send(ex, 200, synchronized(this) { store.userApi(p, r) ?: store.shopApi(p, r) ?: store.orderApi(p, r) } ?: fail("接口不存在"))
                }
                path == TRACKING_PATH && ex.requestMethod == "POST" -> send(ex, 200, synchronized(this) { store.track(read(ex)) })
                path.startsWith("/shoes/") && !path.startsWith(API) && ex.requestMethod == "GET" -> {
                    val pic = synchronized(this) { store.uploads[path.removePrefix("/shoes")] }
                    ex.responseHeaders.add("Content-Type", if (pic == null) "image/png" else URLConnection.guessContentTypeFromName(path) ?: "image/jpeg")
                    val bytes = pic ?: PLACEHOLDER
                    ex.sendResponseHeaders(200, bytes.size.toLong())
                    ex.responseBody.write(bytes)
                }
                else -> send(ex, 404, fail("接口不存在"))
            }
        } catch (e: Exception) {
            e.printStackTrace()
            send(ex, 500, fail("服务器错误"))
        } finally {
            ex.close()
        }
    }

    private fun send(ex: HttpExchange, status: Int, body: JSONObject) {
        val bytes = JSON.toJSONString(body).toByteArray()
        ex.responseHeaders.add("Content-Type", "application/json;charset=UTF-8")
        ex.sendResponseHeaders(status, bytes.size.toLong())
        ex.responseBody.write(bytes)
    }

    private fun read(ex: HttpExchange): Req {
        val params = HashMap<String, Any?>(form(ex.requestURI.rawQuery.orEmpty()))
        val body = ex.requestBody.readBytes()
        val type = ex.requestHeaders.getFirst("Content-Type").orEmpty()
        val text = String(body, Charsets.UTF_8).trim()
        var file: Pair<String, ByteArray>? = null
        when {
            text.startsWith("{") -> params.putAll(JSON.parseObject(text))
            type.contains("multipart/form-data") -> {
                val boundary = "--" + type.substringAfter("boundary=").substringBefore(";").trim('"')
                for (part in String(body, Charsets.ISO_8859_1).split(boundary)) {
                    val head = part.substringBefore("\r\n\r\n", "")
                    val content = part.substringAfter("\r\n\r\n", "").removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1)
                    val filename = Regex("filename=\"([^\"]*)\"").find(head)?.groupValues?.get(1)
                    if (filename != null) { if (file == null) file = filename to content }
                    else Regex("name=\"([^\"]*)\"").find(head)?.let { params[it.groupValues[1]] = String(content, Charsets.UTF_8) }
                }
            }
            else -> params.putAll(form(text))
        }
        return Req(params, file)
    }

    private fun form(s: String): Map<String, String> = s.split("&").filter { "=" in it }
        .associate { URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
}
