/*
 * Holds one rating decoded from JSON, mapping snake_case keys such as a_usuario_id onto Kotlin
 * properties.
 */
package gt.luisalbizures.cumbrechapin.domain.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only comentario may be missing when decoding; it then becomes null.
 */
@Serializable
data class CalificacionPublica(
    @SerialName("a_usuario_id") val aUsuarioId: String,
    @SerialName("rol_calificador") val rolCalificador: RolCalificador,
    val puntaje: Int,
    val comentario: String? = null,
    @SerialName("created_at") val createdAt: String,
)
