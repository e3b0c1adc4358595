/*
 * Serializable record of a product's editable fields, mapping multiword properties to snake_case
 * JSON keys; optional details default to null, negotiability to false and stock to one.
 */
package gt.luisalbizures.cumbrechapin.domain.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * When decoding, an absent key takes its default, but a missing categoria_id, titulo, estado or
 * precio_quetzales fails deserialization.
 */
@Serializable
data class CambiosProducto(
    @SerialName("categoria_id")     val categoriaId: Int,
    val titulo: String,
    val descripcion: String? = null,
    val marca: String? = null,
    val modelo: String? = null,
    @SerialName("peso_gramos")      val pesoGramos: Int? = null,
    val talla: String? = null,
    val material: String? = null,
    val estado: EstadoProducto,
    @SerialName("precio_quetzales") val precioQuetzales: Double,
    @SerialName("precio_negociable") val precioNegociable: Boolean = false,
    val stock: Int = 1
)
