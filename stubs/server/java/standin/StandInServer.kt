/*
 * Stand-in for the app's backend, which can't be had here: a small HTTP server on loopback that
 * serves what the app's API interfaces (com.obtatro.app.data.api) and AuthRepository ask for, from
 * the files in stubs/server/data. Search, filters, tags and paging of the VOD catalogue are
 * computed from vod/catalog.json. The licence endpoint always refuses: it has no key and makes none.
 * It is used by the README's start command and by the tests; it is no part of the app.
 */
package standin

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.SecureRandom
import java.time.LocalDate
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.Base64
import java.util.concurrent.CopyOnWriteArrayList
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Every request goes through handle, which logs it before routing. Callers run start once, reset
 * between cases, and read requests and driveReports afterwards to see what was sent.
 */
object StandInServer {
    /** One request as the server saw it. */
    data class Request(val method: String, val path: String, val query: Map<String, String>, val headers: Map<String, String>, val form: Map<String, String>)

    /**
     * start publishes this name as a system property so the app sends its auth value under it.
     * handle records the header but never checks it.
     */
    const val AUTH_HEADER = "X-Obtatro-Auth"

    /**
     * The server's dispatch thread appends to this list while other threads read it, hence a
     * copy-on-write list. A request is logged even when its path is set to fail.
     */
    val requests = CopyOnWriteArrayList<Request>()
    /**
     * Holds the form of each drive/report request in arrival order. A request that is not a POST
     * adds an empty map.
     */
    val driveReports = CopyOnWriteArrayList<Map<String, String>>()

    /** Overrides of data files by their path under data/, e.g. "upgrade.xml"; a test's own choice. */
    val overrides = java.util.concurrent.ConcurrentHashMap<String, String>()

    /** Paths that answer 500, to try the app's error paths. */
    val failing: MutableSet<String> = java.util.concurrent.ConcurrentHashMap.newKeySet()

    /**
     * The relative default resolves against the process's working directory, and the standin.data
     * property can point elsewhere.
     */
    private val dataDir = File(System.getProperty("standin.data", "stubs/server/data"))
    private val gson = Gson()
    private var server: HttpServer? = null
    /**
     * A random AES-128 key is made per process, so values encrypted in one run cannot be read with
     * another run's key. start hands it out in Base64.
     */
    private val key = ByteArray(16).also { SecureRandom().nextBytes(it) }

    /**
     * It is set by the first start and always ends in a slash, so paths are appended to it
     * directly.
     */
    lateinit var baseUrl: String
        private set

    /** Starts the server once per process and points the app's settings at it; returns its base URL. */
    @Synchronized
    fun start(): String {
        // Later calls skip this and reuse the running server and its port.
        if (server == null) {
            // Loopback with port 0 lets the system pick a free port. A backlog of 0 takes the
            // system default.
            val s = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
            // This one context catches every path and handle does the routing. use closes the
            // exchange once handle returns or throws, which ends the response.
            s.createContext("/") { exchange -> exchange.use { handle(it) } }
            s.start()
            server = s
            baseUrl = "http://localhost:${s.address.port}/"
        }
        // The properties are set on every call, not only the first, so cleared properties come
        // back. The key lets the app decrypt the enc: values that file writes.
        System.setProperty("obtatro.base_url", baseUrl)
        System.setProperty("obtatro.auth_header", AUTH_HEADER)
        System.setProperty("obtatro.stream_key", Base64.getEncoder().encodeToString(key))
        System.setProperty("obtatro.ip_lookup_url", baseUrl + "ip")
        return baseUrl
    }

    /** Clears what tests may change. */
    fun reset() {
        // The server, its port and the stream key are kept, so URLs and encrypted values served
        // earlier stay valid.
        requests.clear(); driveReports.clear(); overrides.clear(); failing.clear()
    }

    private fun handle(exchange: HttpExchange) {
        // Leading slashes are stripped, so /vod/search is matched as vod/search.
        val path = exchange.requestURI.path.trimStart('/')
        // The raw query is still percent-encoded and parseForm decodes it. A URL without a query
        // gives an empty map.
        val query = parseForm(exchange.requestURI.rawQuery)
        // Only a POST body is read, and it is parsed as url-encoded form text.
        val form = if (exchange.requestMethod == "POST") parseForm(exchange.requestBody.readBytes().decodeToString()) else emptyMap()
        // A header sent several times becomes one comma-joined value. HttpServer's Headers
        // normalizes names to an upper-case first letter and lower case after it, so the auth
        // header is stored as X-obtatro-auth.
        val headers = exchange.requestHeaders.mapValues { it.value.joinToString(",") }
        requests.add(Request(exchange.requestMethod, path, query, headers, form))
        // The check comes after logging and before every route, so any path, auth/verify included,
        // can be made to answer 500.
        if (path in failing) return send(exchange, 500, "text/plain", "failing")
        when {
            // Every verify request is refused with 403 and a JSON status, whatever its form holds.
            path == "auth/verify" ->
                send(exchange, 403, "application/json", gson.toJson(mapOf("status" to "refused", "message" to "授权码无效")))
            path == "ip" -> send(exchange, 200, "text/plain", exchange.remoteAddress.address.hostAddress)
            path == "drive/report" -> {
                driveReports.add(form)
                send(exchange, 200, "text/plain", "ok")
            }
            path == "notices" -> file(exchange, "notices.json", "application/json")
            // These routes are computed from the catalogue, not read from files.
            path.startsWith("vod/") -> vod(exchange, path.removePrefix("vod/"), query)
            // Every media path gets the same HLS header line with no entries.
            path.startsWith("media/") -> send(exchange, 200, "application/vnd.apple.mpegurl", "#EXTM3U\n")
            else -> file(exchange, path, if (path.endsWith(".json")) "application/json" else "text/xml; charset=utf-8")
        }
    }

    /**
     * A data file, with "{base}" replaced by the base URL, "{today}" and "{tomorrow}" by those UTC dates (yyyyMMdd,
     * for the programme guides) and "enc:<text>" by that text encrypted under the stream key.
     */
    private fun file(exchange: HttpExchange, name: String, type: String) {
        // An override wins over the disk, so it can replace a file or supply one that does not
        // exist. The '..' check applies only to disk files. A missing name answers 404.
        val text = overrides[name] ?: File(dataDir, name).takeIf { it.isFile && !name.contains("..") }?.readText()
            ?: return send(exchange, 404, "text/plain", "not found")
        val today = LocalDate.now(ZoneOffset.UTC)
        val dated = text.replace("{today}", today.format(DateTimeFormatter.BASIC_ISO_DATE))
            .replace("{tomorrow}", today.plusDays(1).format(DateTimeFormatter.BASIC_ISO_DATE))
        // Dates are filled in first, then {base}, then enc:, so an enc: value may hold either
        // placeholder and is encrypted after expansion. A match stops at a double quote or '<',
        // the end of a JSON string or an XML text. Each match gets its own IV.
        val body = Regex("enc:([^\"<]*)").replace(dated.replace("{base}", baseUrl)) { encrypt(it.groupValues[1]) }
        send(exchange, 200, type, body)
    }

    /** AES-CBC with the 16-byte IV in front, in Base64: what UrlDecryptor reads first. */
    fun encrypt(plain: String): String {
        // The IV is new on each call, so the same text encrypts differently every time.
        val iv = ByteArray(16).also { SecureRandom().nextBytes(it) }
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(key, "AES"), IvParameterSpec(iv))
        // PKCS5 padding rounds up to whole 16-byte blocks. For example, a 20-byte text gives 32
        // bytes, then 48 with the IV, then 64 Base64 characters.
        return Base64.getEncoder().encodeToString(iv + cipher.doFinal(plain.toByteArray()))
    }

    // ---- VOD, computed from vod/catalog.json ----

    private fun catalog(): JsonObject =
        JsonParser.parseString((overrides["vod/catalog.json"] ?: File(dataDir, "vod/catalog.json").readText()).replace("{base}", baseUrl)).asJsonObject

    /**
     * The catalogue is reparsed on every request, so an override set between calls takes effect at
     * once.
     */
    private fun vod(exchange: HttpExchange, path: String, q: Map<String, String>) {
        val cat = catalog()
        val categories = cat.getAsJsonArray("categories").map { it.asJsonObject }
        val contents = cat.getAsJsonArray("contents").map { it.asJsonObject }
        // A missing field and a JSON null both give null. Numbers come back as their text, so 42
        // gives "42".
        fun str(o: JsonObject, k: String) = o.get(k)?.takeIf { !it.isJsonNull }?.asString
        // A null id keeps every content. Otherwise categoryId is compared as a number, so "3" and
        // 3 match, and a content without categoryId never matches.
        fun inCategory(id: Long?) = contents.filter { id == null || str(it, "categoryId")?.toLong() == id }
        // Pages are zero-based. A missing or non-numeric page or size falls back to 0 or 20.
        val page = q["page"]?.toIntOrNull() ?: 0
        val size = q["size"]?.toIntOrNull() ?: 20
        fun pageOf(list: List<JsonObject>) {
            // Clamping both ends makes a page past the end empty instead of failing. With 45 items
            // and size 20, page 2 holds items 40 to 44 with last true, and page 3 holds none with
            // last true.
            val from = minOf(page * size, list.size)
            val to = minOf(from + size, list.size)
            val body = JsonObject().apply {
                add("content", JsonArray().also { a -> list.subList(from, to).forEach(a::add) })
                addProperty("last", to >= list.size)
            }
            send(exchange, 200, "application/json", body.toString())
        }
        // parts[1] is the id. If it is missing or not numeric, id is null, which inCategory reads
        // as no category filter.
        val parts = path.split('/')
        val id = parts.getOrNull(1)?.toLongOrNull()
        when {
            path == "categories" -> send(exchange, 200, "application/json", JsonArray().also { a -> categories.forEach(a::add) }.toString())
            // This branch covers exactly categories/<id>. An unknown or non-numeric id answers
            // 404.
            parts[0] == "categories" && parts.size == 2 ->
                categories.firstOrNull { str(it, "id")?.toLong() == id }?.let { send(exchange, 200, "application/json", it.toString()) }
                    ?: send(exchange, 404, "text/plain", "not found")
            parts[0] == "categories" && parts.getOrNull(2) == "contents" -> {
                // A category with a non-empty password lists its contents only when accessPassword
                // equals it. An unknown category has no password.
                val password = categories.firstOrNull { str(it, "id")?.toLong() == id }?.let { str(it, "password") }
                if (!password.isNullOrEmpty() && q["accessPassword"] != password) send(exchange, 403, "text/plain", "密码错误")
                else pageOf(inCategory(id).sortedBy { str(it, "id")!!.toLong() })
            }
            // updatedAt is compared as text, so it sorts correctly only in a fixed-width form.
            // Contents without it come last.
            parts[0] == "categories" && parts.getOrNull(2) == "latest-updates" -> pageOf(inCategory(id).sortedByDescending { str(it, "updatedAt") })
            parts[0] == "categories" && parts.getOrNull(2) == "latest-releases" -> pageOf(inCategory(id).sortedByDescending { str(it, "releaseDate") })
            // A missing hot value counts as 0.
            parts[0] == "categories" && parts.getOrNull(2) == "hot" -> pageOf(inCategory(id).sortedByDescending { str(it, "hot")?.toInt() ?: 0 })
            // type joins genres with '/'. For example, "Drama/Crime" matches name=Crime but not
            // name=Cri, and a request without name matches nothing.
            parts[0] == "categories" && parts.getOrNull(2) == "subcategory" ->
                pageOf(inCategory(id).filter { str(it, "type").orEmpty().split('/').contains(q["name"]) })
            parts[0] == "categories" && parts.getOrNull(2) == "tags" -> {
                val list = inCategory(id)
                // Values are split on '/', with blanks and duplicates dropped. They are then
                // sorted as text, years included.
                fun tags(field: String) = JsonArray().also { a ->
                    list.flatMap { str(it, field).orEmpty().split('/') }.filter { it.isNotBlank() }.distinct().sorted().forEach(a::add)
                }
                send(exchange, 200, "application/json", JsonObject().apply {
                    // The keys differ from the fields: region is served as areas and year as
                    // years.
                    add("types", tags("type")); add("areas", tags("region")); add("years", tags("year"))
                }.toString())
            }
            // The lookup runs across all categories.
            parts[0] == "contents" && parts.size == 2 ->
                contents.firstOrNull { str(it, "id")?.toLong() == id }?.let { send(exchange, 200, "application/json", it.toString()) }
                    ?: send(exchange, 404, "text/plain", "not found")
            path == "search" -> {
                // The keyword is matched case-insensitively against initials, not titles, so "ab"
                // finds "CAB". An empty keyword finds nothing.
                val keyword = q["keyword"].orEmpty().uppercase()
                pageOf(inCategory(q["categoryId"]?.toLongOrNull()).filter { keyword.isNotEmpty() && str(it, "initials").orEmpty().uppercase().contains(keyword) })
            }
            // Each parameter that is given narrows the list, and an absent one is ignored. type
            // matches one '/'-separated part, while year and region must equal the whole field.
            path == "filter" -> pageOf(inCategory(q["categoryId"]?.toLongOrNull()).filter { c ->
                (q["type"] == null || str(c, "type").orEmpty().split('/').contains(q["type"])) &&
                    (q["year"] == null || str(c, "year") == q["year"]) &&
                    (q["region"] == null || str(c, "region") == q["region"])
            })
            path == "top-rated" -> {
                // A missing rating counts as 0, so it passes only when minRating is 0 or below.
                // Contents marked isAiGenerated are left out unless includeAi=true.
                val min = q["minRating"]?.toFloatOrNull() ?: 0f
                val list = inCategory(q["categoryId"]?.toLongOrNull())
                    .filter { (str(it, "rating")?.toFloat() ?: 0f) >= min && (q["includeAi"] == "true" || str(it, "isAiGenerated") != "true") }
                    .sortedByDescending { str(it, "rating")?.toFloat() ?: 0f }
                // The limit cuts the best-first list before paging. With the default 10 and size
                // 20, page 0 holds at most 10 items and is always last.
                pageOf(list.take(q["limit"]?.toIntOrNull() ?: 10))
            }
            else -> send(exchange, 404, "text/plain", "not found")
        }
    }

    /**
     * Each pair is split at its first '=', so a=b=c gives a mapped to b=c, and a bare key gives an
     * empty value. URLDecoder turns '+' into a space. For a repeated key, the last value wins.
     */
    private fun parseForm(raw: String?): Map<String, String> =
        raw.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
            val k = it.substringBefore('=')
            URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
        }

    private fun send(exchange: HttpExchange, code: Int, type: String, body: String) {
        val bytes = body.toByteArray()
        // charset=utf-8 is added unless the type already names a charset. This matches the UTF-8
        // bytes that toByteArray gives.
        exchange.responseHeaders.add("Content-Type", if (type.contains("charset")) type else "$type; charset=utf-8")
        // The length is the UTF-8 byte count, so Chinese text is framed correctly. An empty body
        // passes 0, which HttpServer takes as chunked output; closing the exchange then ends it.
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }
}
