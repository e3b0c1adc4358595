package gt.luisalbizures.cumbrechapin.domain.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The signed-in user's own row in `perfiles`, with the same fields others see in [PerfilPublico].
 */
@Serializable
data class MiPerfil(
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
