/*
 * Declares per-user favorite operations keyed by a user id and product id pair: add, remove,
 * membership check and listing.
 */
package gt.luisalbizures.cumbrechapin.domain.repository

import gt.luisalbizures.cumbrechapin.domain.model.Favorito

interface FavoritoRepository {
    suspend fun agregar(usuarioId: String, productoId: String)
    suspend fun quitar(usuarioId: String, productoId: String)
    suspend fun esFavorito(usuarioId: String, productoId: String): Boolean
    suspend fun listarMios(usuarioId: String): List<Favorito>
}
