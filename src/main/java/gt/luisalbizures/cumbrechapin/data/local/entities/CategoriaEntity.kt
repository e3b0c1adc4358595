/*
 * Room row for one category in categorias; cachedAt defaults to the epoch-millisecond time the
 * object is built.
 */
package gt.luisalbizures.cumbrechapin.data.local.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "categorias")
data class CategoriaEntity(
    @PrimaryKey val id: Int,
    val slug: String,
    val nombre: String,
    val icono: String?,
    val orden: Int,
    val cachedAt: Long = System.currentTimeMillis(),
)
