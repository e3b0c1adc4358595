package gt.luisalbizures.cumbrechapin.data.remote

import gt.luisalbizures.cumbrechapin.domain.model.Calificacion
import gt.luisalbizures.cumbrechapin.domain.model.CalificacionPublica
import gt.luisalbizures.cumbrechapin.domain.model.NuevaCalificacion
import gt.luisalbizures.cumbrechapin.domain.model.RolCalificador
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.postgrest.query.Columns
import io.github.jan.supabase.postgrest.query.Order

/**
 * Acceso remoto al sistema de calificaciones.
 *
 * Las escrituras y el pre-check van contra la tabla `calificaciones`; el listado de reseñas
 * recibidas se lee de la vista `vista_calificaciones_recibidas`.
 */
class CalificacionRemoteDataSource(
    private val supabase: SupabaseClient
) {

    /**
     * Inserta una calificación. `puntaje` debe estar en 1..5:
     * se valida acá para fallar rápido con un mensaje útil.
     * `comentario` se descarta si está en blanco; si no, se acota a 300 caracteres.
     */
    suspend fun crear(
        productoId: String,
        deUsuarioId: String,
        aUsuarioId: String,
        rolCalificador: RolCalificador,
        puntaje: Int,
        comentario: String?
    ) {
        // An out-of-range score throws IllegalArgumentException before any request is sent, so
        // nothing is inserted.
        require(puntaje in 1..5) { "puntaje fuera de rango (1..5): $puntaje" }
        // A null, empty or whitespace-only comment is stored as null. Otherwise the text is kept
        // as given, surrounding spaces included, and cut to its first 300 characters.
        val comentarioLimpio = comentario?.takeIf { it.isNotBlank() }?.take(300)
        val fila = NuevaCalificacion(
            productoId = productoId,
            deUsuarioId = deUsuarioId,
            aUsuarioId = aUsuarioId,
            rolCalificador = rolCalificador,
            puntaje = puntaje,
            comentario = comentarioLimpio
        )
        // A single-row list is inserted. Duplicates are not blocked here, so callers check
        // yaCalifique first.
        supabase.from("calificaciones").insert(listOf(fila))
    }

    /**
     * `true` si `de_usuario_id` ya calificó a `a_usuario_id` por este `productoId`.
     */
    suspend fun yaCalifique(
        productoId: String,
        deUsuarioId: String,
        aUsuarioId: String
    ): Boolean {
        val filas = supabase.from("calificaciones")
            .select(columns = Columns.ALL) {
                // All three ids must match. The same rater may still rate the same user for a
                // different product.
                filter {
                    eq("producto_id", productoId)
                    eq("de_usuario_id", deUsuarioId)
                    eq("a_usuario_id", aUsuarioId)
                }
                // Existence only needs one row, so at most one is fetched. The result is true
                // exactly when a matching row exists.
                limit(1)
            }
            .decodeList<Calificacion>()
        return filas.isNotEmpty()
    }

    /**
     * Reseñas recibidas por [usuarioId] vía `vista_calificaciones_recibidas`, ordenadas por
     * fecha descendente.
     */
    suspend fun listarRecibidasPor(usuarioId: String): List<CalificacionPublica> =
        supabase.from("vista_calificaciones_recibidas")
            .select(columns = Columns.ALL) {
                filter {
                    eq("a_usuario_id", usuarioId)
                }
                // Newest first. The list is empty when the user has received no reviews.
                order("created_at", Order.DESCENDING)
            }
            .decodeList()

}
