/*
 * Report review states; their JSON values are the lowercase @SerialName strings, such as
 * accion_tomada for ACCION_TOMADA.
 */
package gt.luisalbizures.cumbrechapin.domain.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class EstadoReporte {
    @SerialName("pendiente") PENDIENTE,
    @SerialName("revisado") REVISADO,
    @SerialName("accion_tomada") ACCION_TOMADA,
    @SerialName("descartado") DESCARTADO
}
