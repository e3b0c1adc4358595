/*
 * Serializable record for a new product image, encoded with snake_case keys for its two id and
 * path fields.
 */
package gt.luisalbizures.cumbrechapin.domain.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * orden has no SerialName, so its key keeps the property name orden.
 */
@Serializable
data class NuevaImagenProducto(
    @SerialName("producto_id") val productoId: String,
    @SerialName("storage_path") val storagePath: String,
    val orden: Int
)
