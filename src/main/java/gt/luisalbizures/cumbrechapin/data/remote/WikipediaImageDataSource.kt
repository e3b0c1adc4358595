package gt.luisalbizures.cumbrechapin.data.remote

import java.net.URL
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json

/**
 * Obtiene la imagen de un artículo desde la API REST pública de Wikipedia en español.
 */
class WikipediaImageDataSource {

    private val json = Json { ignoreUnknownKeys = true }

    @Serializable
    private data class WikiImage(val source: String)

    /**
     * Defaults let a summary without a title or images still decode.
     */
    @Serializable
    private data class WikiSummary(
        val title: String? = null,
        val thumbnail: WikiImage? = null,
        val originalimage: WikiImage? = null,
    )

    /** Devuelve la URL de la imagen principal del artículo, o null si no hay o si la petición falla. */
    suspend fun obtenerUrlImagen(slug: String): String? = withContext(Dispatchers.IO) {
        /**
         * Any network, HTTP or JSON failure yields null instead of throwing.
         */
        runCatching {
            // URLEncoder does form encoding, turning spaces into "+", which a URL path does not
            // read as a space. Hence "%20".
            val encoded = URLEncoder.encode(slug, "UTF-8").replace("+", "%20")
            val url = URL("$BASE/$encoded")
            val texto = url.readText()
            // A thumbnail such as ".../320px-Foo.jpg" becomes ".../640px-Foo.jpg".
            val resumen = json.decodeFromString<WikiSummary>(texto)
            // Preferimos la imagen original; si no, pedimos un thumbnail de 640px.
            resumen.originalimage?.source
                ?: resumen.thumbnail?.source?.replace(Regex("/\\d+px-"), "/640px-")
        }.getOrNull()
    }

    companion object {
        private const val BASE = "https://es.wikipedia.org/api/rest_v1/page/summary"
    }
}
