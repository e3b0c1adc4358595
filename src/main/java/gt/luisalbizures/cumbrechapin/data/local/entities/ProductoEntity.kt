/*
 * Defines the Room table productos_cache, one row per product keyed by its string id, holding
 * listing details, price, stock and publication state as a local copy.
 */
package gt.luisalbizures.cumbrechapin.data.local.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * cachedAt defaults to epoch milliseconds when the object is built, while createdAt, updatedAt and
 * vendidoAt stay as strings, so cache age is compared numerically.
 */
@Entity(tableName = "productos_cache")
data class ProductoEntity(
    @PrimaryKey val id: String,
    val vendedorId: String,
    val categoriaId: Int,
    val titulo: String,
    val descripcion: String?,
    val marca: String?,
    val modelo: String?,
    val pesoGramos: Int?,
    val talla: String?,
    val material: String?,
    val estado: String,
    val precioQuetzales: Double,
    val precioNegociable: Boolean,
    val stock: Int,
    val estadoPublicacion: String,
    val vendidoAt: String?,
    val createdAt: String,
    val updatedAt: String,
    val cachedAt: Long = System.currentTimeMillis()
)
