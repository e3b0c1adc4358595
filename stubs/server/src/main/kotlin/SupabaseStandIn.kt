// Stand-in for the Supabase server (no Supabase can be had here): the part of its HTTP API that
// supabase-kt sends for this app — PostgREST /rest/v1, GoTrue /auth/v1 and Storage /storage/v1 —
// translated to parameterised SQL on a real PostgreSQL that holds supabase/schema.sql.
// Run: java -cp ... SupabaseStandInKt <port> <jdbc-url> <storage-folder>
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.MessageDigest
import java.sql.Connection
import java.sql.DriverManager
import java.sql.Types
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject
import org.postgresql.util.PSQLException

class HttpError(val status: Int, val body: JsonObject) : Exception(body.toString())

class SupabaseStandIn(private val jdbcUrl: String, private val storageDir: File) {
    private val secret = SecretKeySpec("cumbrechapin-stand-in".toByteArray(), "HmacSHA256")
    private val refreshTokens = ConcurrentHashMap<String, String>()
    private val identifier = Regex("^[a-z_][a-z0-9_]*$")
    private val reserved = setOf("select", "order", "limit", "offset", "on_conflict", "columns")

    fun handle(ex: HttpExchange) {
        val path = ex.requestURI.rawPath
        val (status, contentType, body) = try {
            when {
                path.startsWith("/rest/v1/") -> rest(ex, path.removePrefix("/rest/v1/"))
                path.startsWith("/auth/v1/") -> auth(ex, path.removePrefix("/auth/v1/"))
                path.startsWith("/storage/v1/") -> storage(ex, decode(path.removePrefix("/storage/v1/")))
                else -> throw HttpError(404, buildJsonObject { put("message", "not found") })
            }
        } catch (e: HttpError) {
            Triple(e.status, "application/json", e.body.toString().toByteArray())
        } catch (e: PSQLException) {
            val m = e.serverErrorMessage
            val code = e.sqlState ?: "XX000"
            val err = buildJsonObject {
                put("code", code); put("message", m?.message ?: e.message)
                put("details", m?.detail); put("hint", m?.hint)
            }
            // Every class-23 state gives 409 and every other state gives 400. PostgREST maps
            // states more finely: a missing table (42P01) is 404 there, and a not-null violation
            // is 400.
            Triple(if (code.startsWith("23")) 409 else 400, "application/json", err.toString().toByteArray())
        }
        println("${ex.requestMethod} ${ex.requestURI} -> $status")
        ex.responseHeaders.add("Content-Type", contentType)
        ex.sendResponseHeaders(status, if (body.isEmpty()) -1 else body.size.toLong())
        if (body.isNotEmpty()) ex.responseBody.use { it.write(body) }
        ex.close()
    }

    // ─── PostgREST ───────────────────────────────────────────────────────
    private fun rest(ex: HttpExchange, rel: String): Triple<Int, String, ByteArray> {
        val params = query(ex)
        val prefer = ex.requestHeaders.getFirst("Prefer").orEmpty()
        val uid = usuario(ex)
        if (rel.startsWith("rpc/")) {
            val fn = ident(rel.removePrefix("rpc/"))
            val args = body(ex)?.jsonObject ?: JsonObject(emptyMap())
            // The result is cast to text and sent as one JSON string, and an empty or null result
            // becomes 204. PostgREST sends the function's value as JSON itself, so callers here
            // get numbers, objects and arrays quoted.
            val sql = "select $fn(${args.keys.joinToString { "${ident(it)} => ?" }})::text"
            val out = sql(uid, sql, args.values.map(::valor))
            return if (out.isNullOrEmpty()) Triple(204, "application/json", ByteArray(0))
            else Triple(200, "application/json", Json.encodeToString(JsonElement.serializer(), JsonPrimitive(out)).toByteArray())
        }
        val t = ident(rel)
        val where = mutableListOf<String>()
        val args = mutableListOf<Any?>()
        for ((k, vs) in params) for (v in vs) {
            // Reserved names are skipped here, so offset and columns have no effect, unlike in
            // PostgREST, which pages with offset.
            if (k in reserved) continue
            if (k == "or") {
                val parts = partir(v.removePrefix("(").removeSuffix(")")).map { condicion(it, args) }
                where += parts.joinToString(" or ", "(", ")")
            } else where += filtro(ident(k), v, args)
        }
        val whereSql = if (where.isEmpty()) "" else " where " + where.joinToString(" and ")
        val representation = "return=representation" in prefer
        val wrap = { inner: String -> "with r as ($inner) select coalesce(json_agg(r), '[]')::text from r" }
        return when (ex.requestMethod) {
            "GET", "HEAD" -> {
                // Only a plain column list is understood. PostgREST's renames, casts and embedded
                // tables fail the identifier check here and give 400.
                val cols = params["select"]?.first()?.takeIf { it != "*" }?.split(',')?.joinToString { ident(it.trim()) } ?: "*"
                val order = params["order"]?.first()?.split(',')?.joinToString(", ", " order by ") { o ->
                    val p = o.split('.')
                    // Nulls go last in either direction unless nullsfirst is given. PostgREST
                    // leaves this to PostgreSQL, which puts nulls first for desc.
                    ident(p[0]) + (if ("desc" in p) " desc" else " asc") + (if ("nullsfirst" in p) " nulls first" else " nulls last")
                }.orEmpty()
                val limit = params["limit"]?.first()?.toInt()?.let { " limit $it" }.orEmpty()
                json(200, sql(uid, wrap("select $cols from $t$whereSql$order$limit"), args))
            }
            "POST" -> {
                val b = body(ex) ?: JsonArray(emptyList())
                val rows = if (b is JsonArray) b else JsonArray(listOf(b))
                val cols = rows.flatMap { it.jsonObject.keys }.distinct().map(::ident)
                val lista = cols.joinToString()
                var sql = "insert into $t ($lista) select $lista from json_populate_recordset(null::$t, ?::json)"
                val conflicto = params["on_conflict"]?.first()?.split(',')?.joinToString { ident(it) }
                // Merging needs an explicit on_conflict. Without one the request becomes a plain
                // insert, and a duplicate key fails with 409, where PostgREST would merge on the
                // primary key.
                if ("resolution=merge-duplicates" in prefer && conflicto != null)
                    sql += " on conflict ($conflicto) do update set " + cols.joinToString { "$it = excluded.$it" }
                else if ("resolution=ignore-duplicates" in prefer) sql += " on conflict do nothing"
                val out = sql(uid, wrap("$sql returning *"), listOf(rows.toString()) + args)
                if (representation) json(201, out) else Triple(201, "application/json", ByteArray(0))
            }
            "PATCH" -> {
                val b = body(ex)!!.jsonObject
                val cols = b.keys.map(::ident).joinToString()
                val sql = "update $t set ($cols) = (select $cols from json_populate_record(null::$t, ?::json))$whereSql returning *"
                val out = sql(uid, wrap(sql), listOf(b.toString()) + args)
                if (representation) json(200, out) else Triple(204, "application/json", ByteArray(0))
            }
            "DELETE" -> {
                val out = sql(uid, wrap("delete from $t$whereSql returning *"), args)
                if (representation) json(200, out) else Triple(204, "application/json", ByteArray(0))
            }
            else -> throw HttpError(405, buildJsonObject { put("message", "method not allowed") })
        }
    }

    /** `col=op.value` from the query string. */
    private fun filtro(col: String, v: String, args: MutableList<Any?>): String {
        val op = v.substringBefore('.')
        val valor = v.substringAfter('.')
        return when (op) {
            "eq" -> "$col = ?".also { args += valor }
            "neq" -> "$col <> ?".also { args += valor }
            "gt" -> "$col > ?".also { args += valor }
            "gte" -> "$col >= ?".also { args += valor }
            "lt" -> "$col < ?".also { args += valor }
            "lte" -> "$col <= ?".also { args += valor }
            "like" -> "$col::text like ?".also { args += valor.replace('*', '%') }
            "ilike" -> "$col::text ilike ?".also { args += valor.replace('*', '%') }
            "is" -> when (valor) {
                "null" -> "$col is null"; "true" -> "$col is true"; "false" -> "$col is false"
                else -> throw HttpError(400, buildJsonObject { put("message", "bad is value") })
            }
            "in" -> partir(valor.removePrefix("(").removeSuffix(")")).let { vs ->
                args.addAll(vs.map(::sinComillas)); vs.joinToString(", ", "$col in (", ")") { "?" }
            }
            else -> throw HttpError(400, buildJsonObject { put("message", "unsupported operator $op") })
        }
    }

    /** `col.op.value` inside `or=(...)`; a value may be double-quoted with backslash escapes. */
    private fun condicion(c: String, args: MutableList<Any?>): String {
        val col = ident(c.substringBefore('.'))
        val rest = c.substringAfter('.')
        return filtro(col, rest.substringBefore('.') + "." + sinComillas(rest.substringAfter('.')), args)
    }

    private fun sinComillas(v: String): String =
        if (v.length >= 2 && v.startsWith('"') && v.endsWith('"'))
            v.substring(1, v.length - 1).replace(Regex("\\\\(.)"), "$1") else v

    /** Splits on commas outside quotes and parentheses. */
    private fun partir(s: String): List<String> {
        val out = mutableListOf<String>()
        var depth = 0; var quoted = false; var escaped = false
        val cur = StringBuilder()
        for (ch in s) {
            when {
                escaped -> escaped = false
                ch == '\\' && quoted -> escaped = true
                ch == '"' -> quoted = !quoted
                !quoted && ch == '(' -> depth++
                !quoted && ch == ')' -> depth--
                !quoted && depth == 0 && ch == ',' -> { out += cur.toString(); cur.clear(); continue }
            }
            cur.append(ch)
        }
        if (cur.isNotEmpty()) out += cur.toString()
        return out
    }

    // ─── GoTrue ──────────────────────────────────────────────────────────
    private fun auth(ex: HttpExchange, path: String): Triple<Int, String, ByteArray> {
        val route = path.substringBefore('?')
        val grant = query(ex)["grant_type"]?.first()
        return when {
            route == "token" && grant == "id_token" -> {
                val b = body(ex)!!.jsonObject
                // Only the payload is read, with no check of signature, audience, issuer or
                // expiry, unlike GoTrue, which verifies Google's token. The nonce hash is the only
                // check.
                val claims = Json.parseToJsonElement(
                    String(Base64.getUrlDecoder().decode(b.str("id_token")!!.split('.')[1]))
                ).jsonObject
                val nonce = b.str("nonce")
                if (nonce == null || sha256(nonce) != claims.str("nonce"))
                    throw authError(400, "invalid_request", "Nonces mismatch")
                val meta = buildJsonObject {
                    claims.str("name")?.let { put("name", it) }; put("email", claims.str("email"))
                    put("sub", claims.str("sub")); put("iss", claims.str("iss"))
                }
                val uid = sql(null, "insert into auth.users (email, proveedor_sub, raw_user_meta_data) values (?, ?, ?::jsonb) " +
                    "on conflict (proveedor_sub) do update set updated_at = now() returning id::text",
                    listOf(claims.str("email"), "google:" + claims.str("sub"), meta.toString()))!!
                json(200, sesion(uid).toString())
            }
            route == "token" && grant == "refresh_token" -> {
                val uid = refreshTokens.remove(body(ex)!!.jsonObject.str("refresh_token"))
                    ?: throw authError(400, "refresh_token_not_found", "Invalid Refresh Token: Refresh Token Not Found")
                json(200, sesion(uid).toString())
            }
            route == "user" -> {
                val uid = usuario(ex) ?: throw authError(401, "bad_jwt", "invalid JWT")
                json(200, usuarioJson(uid).toString())
            }
            route == "logout" -> {
                usuario(ex)?.let { uid -> refreshTokens.values.removeIf { it == uid } }
                Triple(204, "application/json", ByteArray(0))
            }
            else -> throw authError(404, "not_found", "unsupported auth route $route")
        }
    }

    private fun sesion(uid: String): JsonObject {
        val refresh = UUID.randomUUID().toString()
        refreshTokens[refresh] = uid
        return buildJsonObject {
            put("access_token", firmar(uid)); put("token_type", "bearer"); put("expires_in", 3600)
            put("refresh_token", refresh); put("user", usuarioJson(uid))
        }
    }

    private fun usuarioJson(uid: String): JsonObject {
        val fila = Json.parseToJsonElement(
            sql(null, "select json_build_object('email', email, 'meta', raw_user_meta_data)::text from auth.users where id = ?::uuid", listOf(uid))
                ?: throw authError(404, "user_not_found", "User not found")
        ).jsonObject
        return buildJsonObject {
            put("id", uid); put("aud", "authenticated"); put("role", "authenticated")
            put("email", fila.str("email"))
            putJsonObject("app_metadata") { put("provider", "google") }
            put("user_metadata", fila["meta"]!!)
        }
    }

    private fun firmar(uid: String): String {
        val enc = Base64.getUrlEncoder().withoutPadding()
        val header = enc.encodeToString("""{"alg":"HS256","typ":"JWT"}""".toByteArray())
        val exp = System.currentTimeMillis() / 1000 + 3600
        val payload = enc.encodeToString("""{"sub":"$uid","role":"authenticated","aud":"authenticated","exp":$exp}""".toByteArray())
        return "$header.$payload." + enc.encodeToString(hmac("$header.$payload"))
    }

    /** The caller's user id from a valid, unexpired bearer token; null for the anon key. */
    private fun usuario(ex: HttpExchange): String? {
        val token = ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")?.trim() ?: return null
        val p = token.split('.')
        if (p.size != 3 || !MessageDigest.isEqual(Base64.getUrlDecoder().decode(p[2]), hmac("${p[0]}.${p[1]}"))) return null
        val claims = Json.parseToJsonElement(String(Base64.getUrlDecoder().decode(p[1]))).jsonObject
        if (claims["exp"]!!.jsonPrimitive.content.toLong() < System.currentTimeMillis() / 1000) return null
        return claims.str("sub")
    }

    private fun hmac(s: String) = Mac.getInstance("HmacSHA256").apply { init(secret) }.doFinal(s.toByteArray())

    private fun authError(status: Int, code: String, msg: String) = HttpError(status, buildJsonObject {
        put("code", status); put("error_code", code); put("msg", msg)
    })

    // ─── Storage ─────────────────────────────────────────────────────────
    private fun storage(ex: HttpExchange, path: String): Triple<Int, String, ByteArray> {
        val notFound = HttpError(404, buildJsonObject { put("statusCode", "404"); put("error", "not_found"); put("message", "Object not found") })
        if (path.startsWith("object/public/")) {
            val f = archivo(path.removePrefix("object/public/"))
            if (!f.isFile) throw notFound
            // The content type comes from the file name alone: image/jpeg for everything but .png.
            // Supabase Storage serves the type stored with the object.
            return Triple(200, if (f.name.endsWith(".png")) "image/png" else "image/jpeg", f.readBytes())
        }
        if (!path.startsWith("object/")) throw notFound
        val rest = path.removePrefix("object/")
        return when (ex.requestMethod) {
            "POST", "PUT" -> {
                val f = archivo(rest)
                if (f.exists() && ex.requestHeaders.getFirst("x-upsert") != "true")
                    throw HttpError(400, buildJsonObject { put("statusCode", "409"); put("error", "Duplicate"); put("message", "The resource already exists") })
                f.parentFile.mkdirs()
                f.writeBytes(ex.requestBody.readBytes())
                json(200, buildJsonObject { put("Key", rest); put("Id", UUID.randomUUID().toString()) }.toString())
            }
            "DELETE" -> {
                val borrados = body(ex)!!.jsonObject["prefixes"]!!.jsonArray.map { it.jsonPrimitive.content }
                    .filter { archivo("$rest/$it").delete() }
                json(200, buildJsonArray { borrados.forEach { add(buildJsonObject { put("name", it) }) } }.toString())
            }
            else -> throw notFound
        }
    }

    private fun archivo(rel: String): File {
        val f = File(storageDir, rel).canonicalFile
        require(f.path.startsWith(storageDir.canonicalPath + File.separator)) { "bad path" }
        return f
    }

    // ─── Helpers ─────────────────────────────────────────────────────────
    /** Runs one statement as the given user (auth.uid()) in its own transaction; returns column 1 of row 1. */
    private fun sql(uid: String?, sql: String, args: List<Any?>): String? =
        DriverManager.getConnection(jdbcUrl).use { c: Connection ->
            c.autoCommit = false
            // Only the sub claim is set. PostgREST also switches to the token's role and sets the
            // full claims, so here every statement runs as the JDBC URL's user whatever the token
            // says.
            c.prepareStatement("select set_config('request.jwt.claim.sub', ?, true)").use { it.setString(1, uid.orEmpty()); it.execute() }
            val out = c.prepareStatement(sql).use { st ->
                args.forEachIndexed { i, a -> if (a == null) st.setNull(i + 1, Types.OTHER) else st.setObject(i + 1, a.toString(), Types.OTHER) }
                st.executeQuery().use { rs -> if (rs.next()) rs.getString(1) else null }
            }
            c.commit()
            out
        }

    private fun valor(e: JsonElement): Any? = when (e) {
        is JsonPrimitive -> e.contentOrNull
        else -> e.toString()
    }

    private fun ident(s: String): String {
        if (!identifier.matches(s)) throw HttpError(400, buildJsonObject { put("message", "bad identifier $s") })
        return "\"$s\""
    }

    private fun query(ex: HttpExchange): Map<String, List<String>> =
        ex.requestURI.rawQuery.orEmpty().split('&').filter { it.isNotEmpty() }
            .groupBy({ URLDecoder.decode(it.substringBefore('='), Charsets.UTF_8) }, { URLDecoder.decode(it.substringAfter('=', ""), Charsets.UTF_8) })

    private fun decode(s: String) = URLDecoder.decode(s.replace("+", "%2B"), Charsets.UTF_8)

    private fun body(ex: HttpExchange): JsonElement? =
        ex.requestBody.readBytes().takeIf { it.isNotEmpty() }?.let { Json.parseToJsonElement(String(it)) }

    private fun json(status: Int, s: String?) = Triple(status, "application/json", (s ?: "[]").toByteArray())

    private fun JsonObject.str(k: String) = this[k]?.jsonPrimitive?.contentOrNull

    private fun sha256(s: String) = MessageDigest.getInstance("SHA-256").digest(s.toByteArray()).joinToString("") { "%02x".format(it) }
}

fun main(args: Array<String>) {
    val port = args.getOrElse(0) { "54321" }.toInt()
    val standIn = SupabaseStandIn(
        args.getOrElse(1) { "jdbc:postgresql://127.0.0.1:5432/cumbrechapin?user=postgres" },
        File(args.getOrElse(2) { "target/storage" }).apply { mkdirs() },
    )
    val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    server.createContext("/") { standIn.handle(it) }
    server.executor = Executors.newFixedThreadPool(8)
    server.start()
    println("Supabase stand-in on http://127.0.0.1:$port")
}
