/*
 * Room data access for the categorias table: batch-writes categories and reads them all back
 * sorted by orden.
 */
package gt.luisalbizures.cumbrechapin.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import gt.luisalbizures.cumbrechapin.data.local.entities.CategoriaEntity

@Dao
interface CategoriaDao {

    /**
     * A category with an existing id replaces the stored row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertAll(categorias: List<CategoriaEntity>)

    @Query("SELECT * FROM categorias ORDER BY orden ASC")
    suspend fun listar(): List<CategoriaEntity>
}
