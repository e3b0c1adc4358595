/*
 * Product condition enum whose JSON values are the lowercase @SerialName strings, kept apart from
 * the Spanish labels shown to users.
 */
package gt.luisalbizures.cumbrechapin.domain.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class EstadoProducto {
    @SerialName("nuevo") NUEVO,
    @SerialName("como_nuevo") COMO_NUEVO,
    @SerialName("usado_buen_estado") USADO_BUEN_ESTADO,
    @SerialName("usado_con_uso") USADO_CON_USO;

    /**
     * This when must cover every constant, so adding a condition fails to compile until it gets a
     * label here.
     */
    val displayName: String
        get() = when (this) {
            NUEVO -> "Nuevo"
            COMO_NUEVO -> "Como nuevo"
            USADO_BUEN_ESTADO -> "Usado en buen estado"
            USADO_CON_USO -> "Usado con uso"
        }
}
