/*
 * Serializable record tying a storage path to a product, with JSON keys mapped to snake_case
 * names.
 */
package gt.luisalbizures.cumbrechapin.domain.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * When input JSON lacks the orden key, decoding falls back to 0.
 */
@Serializable
data class ImagenProducto(
    val id: String,
    @SerialName("producto_id")
    val productoId: String,
    @SerialName("storage_path")
    val storagePath: String,
    val orden: Int = 0,
    @SerialName("created_at")
    val createdAt: String
)
