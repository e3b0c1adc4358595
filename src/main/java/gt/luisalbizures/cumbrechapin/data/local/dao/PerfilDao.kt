/*
 * Room data access for public profiles: upsert inserts or updates by primary key, and
 * obtenerPublico returns the profile with that id or null.
 */
package gt.luisalbizures.cumbrechapin.data.local.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import gt.luisalbizures.cumbrechapin.data.local.entities.PerfilEntity

@Dao
interface PerfilDao {

    @Upsert
    suspend fun upsert(perfil: PerfilEntity)

    @Query("SELECT * FROM perfiles_publicos WHERE id = :id")
    suspend fun obtenerPublico(id: String): PerfilEntity?
}
