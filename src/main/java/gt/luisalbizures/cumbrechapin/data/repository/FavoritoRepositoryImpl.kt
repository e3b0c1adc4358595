/*
 * Passes every favorite query and change straight to the remote data source with the same user and
 * product ids, with no caching, mapping or error handling, so any remote failure reaches the
 * caller unchanged.
 */
package gt.luisalbizures.cumbrechapin.data.repository

import gt.luisalbizures.cumbrechapin.data.remote.FavoritoRemoteDataSource
import gt.luisalbizures.cumbrechapin.domain.model.Favorito
import gt.luisalbizures.cumbrechapin.domain.repository.FavoritoRepository

class FavoritoRepositoryImpl(
    private val remote: FavoritoRemoteDataSource,
) : FavoritoRepository {

    override suspend fun esFavorito(usuarioId: String, productoId: String): Boolean =
        remote.esFavorito(usuarioId, productoId)

    override suspend fun listarMios(usuarioId: String): List<Favorito> =
        remote.listarMios(usuarioId)

    override suspend fun agregar(usuarioId: String, productoId: String) {
        remote.agregar(usuarioId, productoId)
    }

    override suspend fun quitar(usuarioId: String, productoId: String) {
        remote.quitar(usuarioId, productoId)
    }
}
