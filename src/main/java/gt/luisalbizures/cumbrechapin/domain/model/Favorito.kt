package gt.luisalbizures.cumbrechapin.domain.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Representa una fila de favoritos.
 * Almacena un par simple (usuario_id, producto_id).
 */
@Serializable
data class Favorito(
    val id: String,
    @SerialName("usuario_id")
    val usuarioId: String,
    @SerialName("producto_id")
    val productoId: String,
    @SerialName("created_at")
    val createdAt: String
)
