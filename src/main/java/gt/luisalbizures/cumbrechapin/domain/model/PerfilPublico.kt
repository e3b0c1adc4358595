/*
 * Holds a profile in serialized form, mapping snake_case keys such as nombre_visible and
 * created_at onto Kotlin properties.
 */
package gt.luisalbizures.cumbrechapin.domain.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * When decoding, only id, nombreVisible, tipo and createdAt must be present; missing fields fall
 * back to null or zero.
 */
@Serializable
data class PerfilPublico(
    val id: String,
    @SerialName("nombre_visible") val nombreVisible: String,
    val telefono: String? = null,
    val tipo: TipoPerfil,
    @SerialName("nombre_negocio") val nombreNegocio: String? = null,
    val municipio: String? = null,
    val bio: String? = null,
    @SerialName("avatar_url") val avatarUrl: String? = null,
    @SerialName("reputacion_puntos") val reputacionPuntos: Int = 0,
    @SerialName("created_at") val createdAt: String,
)
