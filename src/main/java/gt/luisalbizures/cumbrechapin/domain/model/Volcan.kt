package gt.luisalbizures.cumbrechapin.domain.model

/**
 * Modelo de dominio de un volcán.
 */
data class Volcan(
    val numero: Int,
    val nombre: String,
    val msnm: Int,
    val departamento: String,
    val estado: EstadoVolcan,
    val slugWiki: String,
    val detalle: String
)
