/*
 * Serves categories from the network first and falls back to a local DAO cache. A successful
 * remote fetch is saved to the cache and returned. Any failure returns whatever the cache last
 * held.
 */
package gt.luisalbizures.cumbrechapin.data.repository

import gt.luisalbizures.cumbrechapin.data.local.toDomain
import gt.luisalbizures.cumbrechapin.data.local.toEntity
import gt.luisalbizures.cumbrechapin.data.local.dao.CategoriaDao
import gt.luisalbizures.cumbrechapin.data.local.entities.CategoriaEntity
import gt.luisalbizures.cumbrechapin.data.remote.CategoriaRemoteDataSource
import gt.luisalbizures.cumbrechapin.domain.model.Categoria
import gt.luisalbizures.cumbrechapin.domain.repository.CategoriaRepository

class CategoriaRepositoryImpl(
    private val remote: CategoriaRemoteDataSource,
    private val dao: CategoriaDao
) : CategoriaRepository {

    override suspend fun obtenerCategorias(): List<Categoria> =
        try {
            // The upsert runs before the list is returned, so the cache keeps the last successful
            // fetch. If the upsert throws, the code also falls back to the cache.
            remote.obtenerCategorias().also { categorias ->
                dao.upsertAll(categorias.map(Categoria::toEntity))
            }
        } catch (e: Throwable) {
            // If the cache is empty, this returns an empty list rather than an error.
            dao.listar().map(CategoriaEntity::toDomain)
        }
}
