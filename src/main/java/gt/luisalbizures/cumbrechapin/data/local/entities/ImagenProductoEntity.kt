/*
 * Room row for one product image in imagenes_producto, tied to a productos row through productoId.
 */
package gt.luisalbizures.cumbrechapin.data.local.entities

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Deleting the parent product row also deletes its images via CASCADE; indexing productoId keeps
 * those child lookups from scanning the whole table.
 */
@Entity(
    tableName = "imagenes_producto",
    foreignKeys = [
        ForeignKey(
            entity = ProductoEntity::class,
            parentColumns = ["id"],
            childColumns = ["productoId"],
            onDelete = ForeignKey.CASCADE,
        ),
    ],
    indices = [Index("productoId")],
)
data class ImagenProductoEntity(
    @PrimaryKey val id: String,
    val productoId: String,
    val storagePath: String,
    val orden: Int,
    val createdAt: String,
    val cachedAt: Long = System.currentTimeMillis(),
)
