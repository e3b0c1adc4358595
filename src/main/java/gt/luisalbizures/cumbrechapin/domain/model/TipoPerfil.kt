/*
 * Separates casual sellers from microbusinesses: the serial names are the stored values and
 * displayName is the readable label.
 */
package gt.luisalbizures.cumbrechapin.domain.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class TipoPerfil {
    @SerialName("vendedor_casual") VENDEDOR_CASUAL,
    @SerialName("microempresa") MICROEMPRESA;

    val displayName: String get() = when (this) {
        VENDEDOR_CASUAL -> "Vendedor"
        MICROEMPRESA -> "Microempresa"
    }
}
