/*
 * Declares rating operations. A user scores another user on a product under a RolCalificador.
 * Callers can list the ratings a user has received, or check whether a given rater already rated
 * that user for that product.
 */
package gt.luisalbizures.cumbrechapin.domain.repository

import gt.luisalbizures.cumbrechapin.domain.model.CalificacionPublica
import gt.luisalbizures.cumbrechapin.domain.model.RolCalificador

interface CalificacionRepository {
    suspend fun calificar(
        productoId: String,
        deUsuarioId: String,
        aUsuarioId: String,
        rolCalificador: RolCalificador,
        puntaje: Int,
        comentario: String?,
    )

    suspend fun listarRecibidasPor(usuarioId: String): List<CalificacionPublica>
    suspend fun yaCalifique(productoId: String, deUsuarioId: String, aUsuarioId: String): Boolean
}
