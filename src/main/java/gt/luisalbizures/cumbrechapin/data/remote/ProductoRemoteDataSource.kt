/*
 * Reads and writes the productos table through a Supabase client and decodes the rows into
 * Producto. The public listing and search queries keep only rows with estado_publicacion activo
 * that are not hidden by reports, and sort them newest first by created_at. The per-id lookup and
 * the seller's own list skip those filters. Marking a sale sets the VENDIDO value and a timestamp;
 * the buyer variant also sets the pending-rating flag that
 * listarPendientesDeCalificarComoComprador later reads.
 */
package gt.luisalbizures.cumbrechapin.data.remote

import gt.luisalbizures.cumbrechapin.domain.model.CambiosProducto
import gt.luisalbizures.cumbrechapin.domain.model.EstadoPublicacion
import gt.luisalbizures.cumbrechapin.domain.model.NuevoProducto
import gt.luisalbizures.cumbrechapin.domain.model.Producto

import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.postgrest.postgrest
import io.github.jan.supabase.postgrest.query.Order

import java.time.Instant

import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * Holds no state besides the injected client; each method sends one request per call.
 */
class ProductoRemoteDataSource(private val supabase: SupabaseClient) {

    suspend fun listarActivos(): List<Producto> =
        supabase.from("productos").select {
            filter {
                eq("estado_publicacion", "activo")
                eq("oculto_por_reportes", false)
            }
            order("created_at", Order.DESCENDING)
        }.decodeList()

    suspend fun obtenerPorId(id: String): Producto? =
        supabase.from("productos").select {
            filter { eq("id", id) }
            // limit(1) with firstOrNull gives null when no row has that id.
            limit(1)
        }.decodeList<Producto>().firstOrNull()

    suspend fun buscar(texto: String?, categoriaId: Int?): List<Producto> =
        supabase.from("productos").select {
            // These conditions are joined with AND; a null categoriaId or a blank texto adds no
            // condition, so buscar(null, null) returns the same rows as listarActivos.
            filter {
                eq("estado_publicacion", "activo")
                eq("oculto_por_reportes", false)
                categoriaId?.let { eq("categoria_id", it) }
                if (!texto.isNullOrBlank()) {
                    // The text is trimmed and wrapped in %, so ilike does a case-insensitive
                    // substring match; " mesa " becomes %mesa%.
                    ilike("titulo", "%${texto.trim()}%")
                }
            }
            order("created_at", Order.DESCENDING)
        }.decodeList()

    /**
     * select() makes the server return the inserted row, and first() throws if none comes back.
     */
    suspend fun crear(nuevo: NuevoProducto): Producto =
        supabase.from("productos")
            .insert(listOf(nuevo)) { select() }
            .decodeList<Producto>()
            .first()

    suspend fun listarMios(vendedorId: String): List<Producto> =
        supabase.from("productos").select {
            filter { eq("vendedor_id", vendedorId) }
            order("created_at", Order.DESCENDING)
        }.decodeList()

    suspend fun cambiarEstadoPublicacion(productoId: String, nuevo: EstadoPublicacion) {
        supabase.from("productos").update({
            set("estado_publicacion", nuevo.valorSql)
        }) {
            filter { eq("id", productoId) }
        }
    }

    suspend fun marcarVendido(productoId: String) {
        // The timestamp is an ISO-8601 UTC string taken from the device clock, not the database's.
        val ahoraIso = Instant.now().toString()
        supabase.from("productos").update({
            set("estado_publicacion", EstadoPublicacion.VENDIDO.valorSql)
            set("vendido_at", ahoraIso)
        }) {
            filter { eq("id", productoId) }
        }
    }

    /**
     * With a null compradorId, the buyer is stored as null and the pending flag as false, so this
     * sale is left out of the buyer's pending-rating list.
     */
    suspend fun marcarVendidoConComprador(productoId: String, compradorId: String?) {
        val ahoraIso = Instant.now().toString()
        supabase.from("productos").update({
            set("estado_publicacion", EstadoPublicacion.VENDIDO.valorSql)
            set("vendido_at", ahoraIso)
            set("comprador_id", compradorId)
            set("tiene_calificacion_pendiente_comprador", compradorId != null)
        }) {
            filter { eq("id", productoId) }
        }
    }

    suspend fun listarPendientesDeCalificarComoComprador(compradorId: String): List<Producto> =
        supabase.from("productos").select {
            filter {
                eq("comprador_id", compradorId)
                eq("tiene_calificacion_pendiente_comprador", true)
            }
            order("vendido_at", Order.DESCENDING)
        }.decodeList()

    suspend fun rechazarMarcacionComoComprador(productoId: String) {
        // Calls a database function by name, passing the product id under the key producto.
        supabase.postgrest.rpc(
            "rechazar_marcacion_como_comprador",
            buildJsonObject { put("producto", productoId) }
        )
    }

    suspend fun actualizar(productoId: String, cambios: CambiosProducto): Producto {
        // The serialized cambios form the update body; select() returns the updated row, and
        // first() throws if no row matched productoId.
        return supabase.from("productos").update(cambios) {
            filter { eq("id", productoId) }
            select()
        }.decodeList<Producto>().first()
    }
}
