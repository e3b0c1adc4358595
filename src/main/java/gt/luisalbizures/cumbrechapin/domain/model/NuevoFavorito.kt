/*
 * Serializable pair of a user id and a product id, encoded under snake_case keys.
 */
package gt.luisalbizures.cumbrechapin.domain.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class NuevoFavorito(
    @SerialName("usuario_id") val usuarioId: String,
    @SerialName("producto_id") val productoId: String
)
