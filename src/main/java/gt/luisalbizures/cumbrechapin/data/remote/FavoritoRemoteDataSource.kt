package gt.luisalbizures.cumbrechapin.data.remote

import gt.luisalbizures.cumbrechapin.domain.model.Favorito
import gt.luisalbizures.cumbrechapin.domain.model.NuevoFavorito

import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.postgrest.query.Order

/**
 * Acceso a la tabla `favoritos`. Cada operacion se limita al usuario dado (`usuario_id`);
 * `quitar` borra por el par `(usuario_id, producto_id)`.
 */
class FavoritoRemoteDataSource(private val supabase: SupabaseClient) {

    suspend fun listarMios(usuarioId: String): List<Favorito> =
        supabase.from("favoritos").select {
            // Restricts results to this user's rows only.
            filter { eq("usuario_id", usuarioId) }
            // Newest favorites come first.
            order("created_at", Order.DESCENDING)
        }.decodeList<Favorito>()

    suspend fun esFavorito(usuarioId: String, productoId: String): Boolean {
        val filas = supabase.from("favoritos").select {
            filter {
                eq("usuario_id", usuarioId)
                eq("producto_id", productoId)
            }
            // Only existence matters, so at most one matching row is fetched and decoded.
            limit(1)
        }.decodeList<Favorito>()
        return filas.isNotEmpty()
    }

    /** Guarda el favorito. Si ya existía, el upsert con
     *  `onConflict = "usuario_id,producto_id"` no falla por el duplicado. */
    suspend fun agregar(usuarioId: String, productoId: String) {
        val fila = NuevoFavorito(usuarioId, productoId)
        supabase.from("favoritos").upsert(fila) {
            // Conflicts are resolved on the (usuario_id, producto_id) pair, so adding the same
            // product twice keeps one row instead of failing.
            onConflict = "usuario_id,producto_id"
        }
    }

    /** Elimina el favorito — no error si no existía. */
    suspend fun quitar(usuarioId: String, productoId: String) {
        supabase.from("favoritos").delete {
            filter {
                // Both filters are required; dropping the producto_id filter would delete every
                // favorite of the user.
                eq("usuario_id", usuarioId)
                eq("producto_id", productoId)
            }
        }
    }
}
