// Stand-in for two outside hosts the app reads over HTTPS, served on 127.0.0.1:443 with a certificate
// that stubs/start.sh makes for both names (the JVMs that run the app resolve the names to 127.0.0.1
// through -Djdk.net.hosts.file and trust the certificate through -Djavax.net.ssl.trustStore):
//  - updates.example: /version.json is the file given as <version-json> (404 while it doesn't exist);
//  - es.wikipedia.org: /api/rest_v1/page/summary/{slug} for the articles listed in <articles.tsv>
//    (404 for any other, as the real API), whose original image is a plain placeholder PNG made for that
//    slug and served at /stand-in/imagen/{slug}.png.
// Run: java -cp ... HostsStandInKt <keystore.p12> <password> <version-json> <articles.tsv>
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.net.URLEncoder
import java.security.KeyStore
import java.util.concurrent.Executors
import javax.imageio.ImageIO
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject

fun main(args: Array<String>) {
    val (keystore, password, versionJson, articlesTsv) = args
    val articles = File(articlesTsv).readLines().filter { it.isNotBlank() }
        .associate { it.substringBefore('\t') to it.substringAfter('\t') }
    val ks = KeyStore.getInstance("PKCS12").apply { File(keystore).inputStream().use { load(it, password.toCharArray()) } }
    val kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(ks, password.toCharArray()) }
    val ssl = SSLContext.getInstance("TLS").apply { init(kmf.keyManagers, null, null) }
    val server = HttpsServer.create(InetSocketAddress("127.0.0.1", 443), 0)
    server.httpsConfigurator = HttpsConfigurator(ssl)
    server.createContext("/") { ex ->
        val host = ex.requestHeaders.getFirst("Host").orEmpty().substringBefore(':')
        val path = ex.requestURI.rawPath
        val slug = { prefix: String -> URLDecoder.decode(path.removePrefix(prefix), Charsets.UTF_8) }
        val (status, type, body) = when {
            host == "updates.example" && path == "/version.json" ->
                File(versionJson).takeIf { it.isFile }?.let { Triple(200, "application/json", it.readBytes()) }
            host == "es.wikipedia.org" && path.startsWith("/api/rest_v1/page/summary/") ->
                slug("/api/rest_v1/page/summary/").let { s -> articles[s]?.let { title ->
                    val url = "https://es.wikipedia.org/stand-in/imagen/${URLEncoder.encode(s, Charsets.UTF_8).replace("+", "%20")}.png"
                    val json = buildJsonObject { put("title", title); putJsonObject("originalimage") { put("source", url) } }
                    Triple(200, "application/json", json.toString().toByteArray())
                } }
            host == "es.wikipedia.org" && path.startsWith("/stand-in/imagen/") ->
                slug("/stand-in/imagen/").removeSuffix(".png").takeIf { it in articles }?.let { Triple(200, "image/png", imagen(it)) }
            else -> null
        } ?: Triple(404, "application/json", """{"type":"not_found"}""".toByteArray())
        println("$host ${ex.requestMethod} $path -> $status")
        responder(ex, status, type, body)
    }
    server.executor = Executors.newFixedThreadPool(4)
    server.start()
    println("Hosts stand-in on https://127.0.0.1:443 (updates.example, es.wikipedia.org)")
}

/** A plain placeholder: one solid colour, chosen from the slug. */
private fun imagen(slug: String): ByteArray {
    val img = BufferedImage(320, 200, BufferedImage.TYPE_INT_RGB)
    img.createGraphics().apply { color = Color.getHSBColor((slug.hashCode() and 0xFFFF) / 65535f, 0.5f, 0.7f); fillRect(0, 0, 320, 200); dispose() }
    return ByteArrayOutputStream().also { ImageIO.write(img, "png", it) }.toByteArray()
}

private fun responder(ex: HttpExchange, status: Int, type: String, body: ByteArray) {
    ex.responseHeaders.add("Content-Type", type)
    ex.sendResponseHeaders(status, body.size.toLong())
    ex.responseBody.use { it.write(body) }
}
