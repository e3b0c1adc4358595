/*
 * Fetches all rows of the Supabase `categorias` table, decodes them as Categoria and returns them
 * sorted by `orden` in memory.
 */
package gt.luisalbizures.cumbrechapin.data.remote

import gt.luisalbizures.cumbrechapin.domain.model.Categoria
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.postgrest.query.Columns

/**
 * Acceso remoto a las categorías de productos.
 */
class CategoriaRemoteDataSource(
    private val supabase: SupabaseClient
) {
    /**
     * Sorting happens on the client, not in the query; sortedBy is stable, so rows with equal
     * `orden` keep the server's order.
     */
    suspend fun obtenerCategorias(): List<Categoria> =
        supabase.from("categorias")
            .select(columns = Columns.ALL)
            .decodeList<Categoria>()
            .sortedBy { it.orden }
}
