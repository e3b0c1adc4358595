/*
 * Holds one rating record, which kotlinx.serialization encodes and decodes, mapping the snake_case
 * keys to Kotlin properties.
 */
package gt.luisalbizures.cumbrechapin.domain.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only comentario has a default, so decoded input may omit it; every other key must be present or
 * decoding fails.
 */
@Serializable
data class Calificacion(
    val id: String,
    @SerialName("producto_id") val productoId: String,
    @SerialName("de_usuario_id") val deUsuarioId: String,
    @SerialName("a_usuario_id") val aUsuarioId: String,
    @SerialName("rol_calificador") val rolCalificador: RolCalificador,
    val puntaje: Int,
    val comentario: String? = null,
    @SerialName("created_at") val createdAt: String,
)
