/*
 * Holds one report filed against a product, decoded from snake_case JSON keys, with timestamps
 * kept as plain strings.
 */
package gt.luisalbizures.cumbrechapin.domain.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Reporte(
    val id: String,
    @SerialName("producto_id") val productoId: String,
    @SerialName("reportado_por") val reportadoPor: String,
    val motivo: MotivoReporte,
    val descripcion: String? = null,
    val estado: EstadoReporte,
    @SerialName("created_at") val createdAt: String,
    @SerialName("resolved_at") val resolvedAt: String? = null,
    @SerialName("resolved_by") val resolvedBy: String? = null,
    @SerialName("notas_admin") val notasAdmin: String? = null
)
