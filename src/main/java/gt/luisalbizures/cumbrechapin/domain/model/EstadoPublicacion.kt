/*
 * Listing lifecycle states: each constant has a JSON name, a Spanish display label and a string
 * for SQL queries.
 */
package gt.luisalbizures.cumbrechapin.domain.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class EstadoPublicacion {
    @SerialName("borrador") BORRADOR,
    @SerialName("activo") ACTIVO,
    @SerialName("pausado") PAUSADO,
    @SerialName("vendido") VENDIDO,
    @SerialName("eliminado") ELIMINADO;

    val displayName: String
        get() = when (this) {
            BORRADOR -> "Borrador"
            ACTIVO -> "Activo"
            PAUSADO -> "Pausado"
            VENDIDO -> "Vendido"
            ELIMINADO -> "Eliminado"
        }
    
    val valorSql: String
        get() = when (this) {
            BORRADOR -> "borrador"
            ACTIVO -> "activo"
            PAUSADO -> "pausado"
            VENDIDO -> "vendido"
            ELIMINADO -> "eliminado"
        }
}
