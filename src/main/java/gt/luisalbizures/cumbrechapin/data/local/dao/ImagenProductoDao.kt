/*
 * Room data access for product images: single and batch writes that replace rows with a matching
 * key, an ordered listing of one product's images, and removal of all of them.
 */
package gt.luisalbizures.cumbrechapin.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import gt.luisalbizures.cumbrechapin.data.local.entities.ImagenProductoEntity

@Dao
interface ImagenProductoDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertAll(imagenes: List<ImagenProductoEntity>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(imagen: ImagenProductoEntity)

    @Query("SELECT * FROM imagenes_producto WHERE productoId = :productoId ORDER BY orden ASC")
    suspend fun listarDelProducto(productoId: String): List<ImagenProductoEntity>

    /**
     * upsert alone never removes images missing from a new list; this delete does.
     */
    @Query("DELETE FROM imagenes_producto WHERE productoId = :productoId")
    suspend fun borrarDelProducto(productoId: String)
}
