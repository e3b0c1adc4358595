/*
 * Holds one marketplace listing as serializable data, mapping snake_case JSON keys to properties,
 * and derives a formatted quetzal price for display.
 */
package gt.luisalbizures.cumbrechapin.domain.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * On decoding, properties with defaults may be absent from the JSON; those without defaults are
 * required.
 */
@Serializable
data class Producto(
    val id: String,
    @SerialName("vendedor_id") val vendedorId: String,
    @SerialName("categoria_id") val categoriaId: Int,
    val titulo: String,
    val descripcion: String? = null,
    val marca: String? = null,
    val modelo: String? = null,
    @SerialName("peso_gramos") val pesoGramos: Int? = null,
    val talla: String? = null,
    val material: String? = null,
    val estado: EstadoProducto,
    @SerialName("precio_quetzales") val precioQuetzales: Double,
    @SerialName("precio_negociable") val precioNegociable: Boolean = false,
    val stock: Int = 1,
    @SerialName("estado_publicacion") val estadoPublicacion: EstadoPublicacion,
    @SerialName("vendido_at") val vendidoAt: String? = null,
    @SerialName("oculto_por_reportes") val ocultoPorReportes: Boolean = false,
    @SerialName("comprador_id") val compradorId: String? = null,
    @SerialName("tiene_calificacion_pendiente_comprador")
    val tieneCalificacionPendienteComprador: Boolean = false,
    @SerialName("created_at") val createdAt: String,
    @SerialName("updated_at") val updatedAt: String,
) {
    /**
     * Computed on each read and not serialized, since it has no backing field.
     */
    val precioFormateado: String
        get() {
            // Round to whole centavos first so floating-point error doesn't drop a centavo
            val centavosTotales = Math.round(precioQuetzales * 100)
            // Integer division keeps whole quetzales, e.g. 1234.5 gives 123450 centavos, then
            // 1234.
            val entero = centavosTotales / 100
            // Grouping separators follow the default locale, e.g. "1,234".
            val miles = "%,d".format(entero)
            val centavos = (centavosTotales % 100).toInt()
            // Zero-padding keeps two digits, so 123450 prints "Q1,234.50" and 5 centavos print
            // "Q0.05".
            return "Q%s.%02d".format(miles, centavos)
        }
}
