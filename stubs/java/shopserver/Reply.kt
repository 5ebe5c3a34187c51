// Stands in for the app's shop server (HttpApi.BASE_URL): reading requests and building replies.
package shopserver

import com.alibaba.fastjson.JSONObject
import java.text.SimpleDateFormat
import java.util.Date

class Req(private val params: Map<String, Any?>, val file: Pair<String, ByteArray>? = null) {
    fun str(key: String): String = params[key]?.toString()?.trim() ?: ""
    fun int(key: String, def: Int = 0): Int = str(key).toDoubleOrNull()?.toInt() ?: def
    fun dbl(key: String): Double = str(key).toDoubleOrNull() ?: 0.0
    fun list(key: String, sep: String = ","): List<String> = str(key).let { s -> if (s.isEmpty()) emptyList() else s.split(sep).map { it.trim() } }
    val pageNo: Int get() = int("pageNo", 1).coerceAtLeast(1)
    val pageSize: Int get() = int("pageSize", 10).let { if (it < 1) 10 else it }
    fun <T> page(items: List<T>): List<T> = items.drop((pageNo - 1) * pageSize).take(pageSize)
}

fun obj(vararg p: Pair<String, Any>): JSONObject = JSONObject(true).apply { for ((k, v) in p) put(k, v) }

fun ok(vararg p: Pair<String, Any>): JSONObject = obj("code" to 0, "msg" to "", *p)

fun fail(msg: String, vararg p: Pair<String, Any>): JSONObject = obj("code" to -1, "msg" to msg, *p)

fun round2(v: Double): Double = Math.round(v * 100) / 100.0

fun fmt(ms: Long, pattern: String = "yyyy-MM-dd HH:mm:ss"): String = SimpleDateFormat(pattern).format(Date(ms))
