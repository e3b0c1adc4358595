/*
 * Downloads a JSON version descriptor from a fixed URL on the IO dispatcher and decodes it into
 * VersionDisponible, returning null instead of throwing when the download or decoding fails.
 */
package gt.luisalbizures.cumbrechapin.data.remote

import gt.luisalbizures.cumbrechapin.domain.model.VersionDisponible
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import java.net.URL

class VersionRemoteDataSource {

    /**
     * Extra keys in the response are skipped rather than making decoding fail.
     */
    private val json = Json { ignoreUnknownKeys = true }

    suspend fun obtenerVersionDisponible(): VersionDisponible? = withContext(Dispatchers.IO) {
        runCatching {
            val raw = URL(URL_VERSION).readText()
            json.decodeFromString<VersionDisponible>(raw)
        }.getOrNull()   // cualquier fallo (timeout, DNS, 404, parse) → null
    }

    companion object {
        private const val URL_VERSION = "https://updates.example/version.json"
    }
}
