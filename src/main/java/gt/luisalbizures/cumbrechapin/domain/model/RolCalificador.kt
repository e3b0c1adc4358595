/*
 * Says which side of a deal a rater was on, with serialized values and a readable label.
 */
package gt.luisalbizures.cumbrechapin.domain.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class RolCalificador {
    @SerialName("vendedor") VENDEDOR,
    @SerialName("comprador") COMPRADOR;

    val displayName: String get() = when (this) {
        VENDEDOR -> "Como vendedor"
        COMPRADOR -> "Como comprador"
    }

    /**
     * Returns the same lowercase text as each entry's serial name.
     */
    val valorSql: String get() = when (this) {
        VENDEDOR -> "vendedor"
        COMPRADOR -> "comprador"
    }
}
