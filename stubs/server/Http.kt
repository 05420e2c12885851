package server

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import java.net.URLDecoder

/*
 * The backend stand-in's request side: the path, the form / JSON / multipart body and the routes, parsed by hand.
 */

/** A refused request: answered with code 400 and this msg, which the app shows. */
class Refused(msg: String) : Exception(msg)

fun refuse(msg: String): Nothing = throw Refused(msg)

/** An uploaded part: its file name as sent and its bytes. */
class Part(val fileName: String, val bytes: ByteArray)

/** One request as a handler sees it: the logged-in user, the path's {segments}, the parameters and the files. */
class Call(
    val user: User?,
    private val vars: Map<String, String>,
    private val params: Map<String, String>,
    val json: JsonObject?,
    val files: List<Part>
) {
    /** The user of the token; routes that reach a handler with [me] always have one. */
    val me: User get() = user!!

    /** A path segment, e.g. `call["appletName"]` for `.../{appletName}/...`. */
    operator fun get(name: String): String = vars.getValue(name)

    /** A numeric path segment. */
    fun int(name: String): Int = vars[name]?.toIntOrNull() ?: refuse("参数错误")

    /** A form or JSON parameter (JSON numbers and booleans as text; JSON null as absent). */
    fun param(name: String): String? = params[name]

    fun need(name: String, msg: String): String = params[name]?.takeIf { it.isNotBlank() } ?: refuse(msg)

    fun intParam(name: String): Int? = params[name]?.toDoubleOrNull()?.toInt()
}

/** A route: method and a path pattern like `trill/list/{page}/{size}`; `open` routes need no token. */
class Route(val method: String, pattern: String, val open: Boolean, val handle: (Call) -> Any?) {
    private val parts = pattern.split('/')

    /** The {segment} values when [segments] fits this pattern, else null. */
    fun match(method: String, segments: List<String>): Map<String, String>? {
        if (method != this.method || segments.size != parts.size) return null
        val vars = mutableMapOf<String, String>()
        for ((p, s) in parts.zip(segments)) {
            if (p.startsWith("{")) vars[p.trim('{', '}')] = s else if (p != s) return null
        }
        return vars
    }
}

/**
 * The request path without its leading "/", split and then decoded segment by segment (UTF-8 percent escapes, so
 * "%2F" stays in its segment and "+" stays a plus).
 */
fun pathSegments(exchange: HttpExchange): List<String> =
    exchange.requestURI.rawPath.removePrefix("/").split('/').map { URLDecoder.decode(it.replace("+", "%2B"), Charsets.UTF_8) }

/** Query and body parameters, the JSON object of a JSON body and the files of a multipart body. */
fun readBody(exchange: HttpExchange): Triple<Map<String, String>, JsonObject?, List<Part>> {
    val params = parseForm(exchange.requestURI.rawQuery).toMutableMap()
    val body = exchange.requestBody.readBytes()
    val type = exchange.requestHeaders.getFirst("Content-Type").orEmpty()
    val text = String(body, Charsets.UTF_8)
    return when {
        type.startsWith("multipart/form-data") -> {
            val files = mutableListOf<Part>()
            parseMultipart(body, type.substringAfter("boundary=").substringBefore(';').trim('"')).forEach { (name, part) ->
                if (name == "file") files += part else params[name] = String(part.bytes, Charsets.UTF_8)
            }
            Triple(params, null, files)
        }
        type.contains("json") || text.trimStart().startsWith("{") -> {
            val json = if (text.isBlank()) JsonObject() else JsonParser.parseString(text).asJsonObject
            json.entrySet().filter { it.value.isJsonPrimitive }.forEach { params[it.key] = it.value.asString }
            Triple(params, json, emptyList())
        }
        else -> Triple(params + parseForm(text), null, emptyList())
    }
}

private fun parseForm(text: String?): Map<String, String> =
    text.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
        URLDecoder.decode(it.substringBefore('='), Charsets.UTF_8) to URLDecoder.decode(it.substringAfter('=', ""), Charsets.UTF_8)
    }

/**
 * The parts of a multipart/form-data body as (name, part). The bytes are handled as Latin-1 text, which maps each
 * byte to one char and back, so binary parts survive the string search for the boundary.
 */
private fun parseMultipart(body: ByteArray, boundary: String): List<Pair<String, Part>> {
    val text = String(body, Charsets.ISO_8859_1)
    return text.split("--$boundary").drop(1).filterNot { it.startsWith("--") }.mapNotNull { chunk ->
        val part = chunk.removePrefix("\r\n")
        val headerEnd = part.indexOf("\r\n\r\n").takeIf { it >= 0 } ?: return@mapNotNull null
        val headers = String(part.substring(0, headerEnd).toByteArray(Charsets.ISO_8859_1), Charsets.UTF_8)
        val name = Regex("""\bname="([^"]*)"""").find(headers)?.groupValues?.get(1) ?: return@mapNotNull null
        val fileName = Regex("""\bfilename="([^"]*)"""").find(headers)?.groupValues?.get(1).orEmpty()
        name to Part(fileName, part.substring(headerEnd + 4).removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1))
    }
}
