package gt.luisalbizures.cumbrechapin.domain.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Metadatos de una versión de la app disponible para descargar.
 */
@Serializable
data class VersionDisponible(
    @SerialName("version_code") val versionCode: Int,
    @SerialName("version_name") val versionName: String,
    @SerialName("url_descarga") val urlDescarga: String,
    val obligatoria: Boolean = false,
    val mensaje: String = ""
)
