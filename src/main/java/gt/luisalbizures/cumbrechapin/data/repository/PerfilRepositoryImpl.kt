package gt.luisalbizures.cumbrechapin.data.repository

import gt.luisalbizures.cumbrechapin.data.local.dao.PerfilDao
import gt.luisalbizures.cumbrechapin.data.local.toDomain
import gt.luisalbizures.cumbrechapin.data.local.toEntity
import gt.luisalbizures.cumbrechapin.data.remote.PerfilRemoteDataSource
import gt.luisalbizures.cumbrechapin.domain.model.CambiosPerfil
import gt.luisalbizures.cumbrechapin.domain.model.MiPerfil
import gt.luisalbizures.cumbrechapin.domain.model.PerfilPublico
import gt.luisalbizures.cumbrechapin.domain.repository.PerfilRepository

class PerfilRepositoryImpl(
    private val remote: PerfilRemoteDataSource,
    private val dao: PerfilDao
) : PerfilRepository {

    override suspend fun obtenerPublico(id: String): PerfilPublico? {
        // Estrategia: intentar Supabase primero; si tiene éxito refrescar la
        // caché de Room y devolver el dato remoto. Si el fetch remoto falla,
        // caer al DAO y devolver el último dato cacheado.
        return try {
            val remoto = remote.obtenerPublico(id)
            // A null remote result leaves any cached row untouched, yet null is returned even
            // though the cache may still hold the profile.
            if (remoto != null) {
                dao.upsert(remoto.toEntity())
            }
            remoto
        } catch (e: Throwable) {
            // This yields null when nothing was ever cached for this id.
            dao.obtenerPublico(id)?.toDomain()
        }
    }

    /**
     * Own profile reads and writes skip Room entirely, so remote failures reach the caller.
     */
    override suspend fun obtenerMio(miId: String): MiPerfil? =
        remote.obtenerMio(miId)

    override suspend fun actualizarMio(
        miId: String,
        cambios: CambiosPerfil
    ): MiPerfil = remote.actualizarMio(miId, cambios)

    /**
     * Any failure becomes an empty list, which callers cannot tell apart from a search with no
     * matches.
     */
    override suspend fun buscarPublicos(texto: String): List<PerfilPublico> =
        runCatching { remote.buscarPublicos(texto) }.getOrDefault(emptyList())
}
