/*
 * Room row for a cached profile in perfiles; nullable fields are stored as SQL NULL, and cachedAt
 * defaults to the epoch-millisecond time the object is built.
 */
package gt.luisalbizures.cumbrechapin.data.local.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "perfiles")
data class PerfilEntity(
    @PrimaryKey val id: String,
    val nombreVisible: String,
    val telefono: String?,
    val tipo: String,
    val nombreNegocio: String?,
    val municipio: String?,
    val bio: String?,
    val avatarUrl: String?,
    val reputacionPuntos: Int,
    val createdAt: String,
    val cachedAt: Long = System.currentTimeMillis(),
)
