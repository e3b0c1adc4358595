/*
 * Passes rating operations straight to CalificacionRemoteDataSource with no caching, mapping or
 * checks. Any limits on puntaje, and any exception the remote throws, reach the caller unchanged.
 */
package gt.luisalbizures.cumbrechapin.data.repository

import gt.luisalbizures.cumbrechapin.data.remote.CalificacionRemoteDataSource
import gt.luisalbizures.cumbrechapin.domain.model.CalificacionPublica
import gt.luisalbizures.cumbrechapin.domain.model.RolCalificador
import gt.luisalbizures.cumbrechapin.domain.repository.CalificacionRepository

class CalificacionRepositoryImpl(
    private val remote: CalificacionRemoteDataSource
) : CalificacionRepository {

    override suspend fun calificar(
        productoId: String,
        deUsuarioId: String,
        aUsuarioId: String,
        rolCalificador: RolCalificador,
        puntaje: Int,
        comentario: String?
    ) {
        remote.crear(productoId, deUsuarioId, aUsuarioId, rolCalificador, puntaje, comentario)
    }

    /**
     * The remote decides whether deUsuarioId has already rated aUsuarioId for this product.
     */
    override suspend fun yaCalifique(
        productoId: String,
        deUsuarioId: String,
        aUsuarioId: String
    ): Boolean = remote.yaCalifique(productoId, deUsuarioId, aUsuarioId)

    override suspend fun listarRecibidasPor(usuarioId: String): List<CalificacionPublica> =
        remote.listarRecibidasPor(usuarioId)
}
