package gt.luisalbizures.cumbrechapin.domain.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * What the owner edits in their own profile. Every key is always sent, so a null clears the field.
 */
@Serializable
data class CambiosPerfil(
    @SerialName("nombre_visible") val nombreVisible: String,
    val telefono: String?,
    val tipo: TipoPerfil,
    @SerialName("nombre_negocio") val nombreNegocio: String?,
    val municipio: String?,
    val bio: String?,
)
