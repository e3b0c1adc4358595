/*
 * Holds a new product report, serialized with snake_case JSON keys for the product and reporter
 * IDs.
 */
package gt.luisalbizures.cumbrechapin.domain.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only descripcion is optional; it defaults to null.
 */
@Serializable
data class NuevoReporte(
    @SerialName("producto_id") val productoId: String,
    @SerialName("reportado_por") val reportadoPor: String,
    val motivo: MotivoReporte,
    val descripcion: String? = null
)
