package gt.luisalbizures.cumbrechapin.domain.model

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Datos de un producto nuevo. */
@OptIn(ExperimentalSerializationApi::class)
@Serializable
data class NuevoProducto(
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
    // Se serializa siempre, aunque tenga el valor por defecto.
    @EncodeDefault
    @SerialName("estado_publicacion") val estadoPublicacion: EstadoPublicacion = EstadoPublicacion.ACTIVO,
)
