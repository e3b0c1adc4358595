/*
 * Serializable category record; when icono or orden are missing from the input, decoding falls
 * back to null and 0.
 */
package gt.luisalbizures.cumbrechapin.domain.model

import kotlinx.serialization.Serializable

@Serializable
data class Categoria(
    val id: Int,
    val slug: String,
    val nombre: String,
    val icono: String? = null,
    val orden: Int = 0
)
