/*
 * Lists the reasons a report can give as an enum that kotlinx.serialization reads and writes as
 * lowercase snake_case strings, and gives each reason a Spanish label and help hint.
 */
package gt.luisalbizures.cumbrechapin.domain.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// ============================================================
// Enums
// ============================================================

@Serializable
enum class MotivoReporte {
    @SerialName("estafa") ESTAFA,
    @SerialName("contenido_prohibido") CONTENIDO_PROHIBIDO,
    @SerialName("producto_inseguro") PRODUCTO_INSEGURO,
    @SerialName("vendedor_no_responde") VENDEDOR_NO_RESPONDE,
    @SerialName("otro") OTRO;

    /**
     * Computed on each access by an exhaustive when, so a new constant will not compile until it
     * gets a branch here and below.
     */
    val displayName: String
        get() = when (this) {
            ESTAFA -> "Posible estafa"
            CONTENIDO_PROHIBIDO -> "Contenido prohibido"
            PRODUCTO_INSEGURO -> "Producto inseguro o peligroso"
            VENDEDOR_NO_RESPONDE -> "Vendedor no responde"
            OTRO -> "Otro motivo"
        }

    val descripcionAyuda: String
        get() = when (this) {
            ESTAFA -> "Pide adelanto, datos sospechosos, precios irreales."
            CONTENIDO_PROHIBIDO -> "Armas, drogas, animales, productos ilegales."
            PRODUCTO_INSEGURO -> "Equipo dañado o falsificado que podría causar accidentes."
            VENDEDOR_NO_RESPONDE -> "Llevás varios días sin recibir respuesta."
            OTRO -> "Especificá los detalles en el campo de descripción."
        }
}
