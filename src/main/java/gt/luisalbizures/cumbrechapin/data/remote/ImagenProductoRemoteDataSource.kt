/*
 * Reads, inserts and deletes product image rows in a Supabase Postgrest table, and builds public
 * Storage URLs for their paths.
 */
package gt.luisalbizures.cumbrechapin.data.remote

import gt.luisalbizures.cumbrechapin.domain.model.ImagenProducto
import gt.luisalbizures.cumbrechapin.domain.model.NuevaImagenProducto

import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.postgrest.query.Order
import io.github.jan.supabase.storage.storage

class ImagenProductoRemoteDataSource(
    private val supabase: SupabaseClient
) {
    /**
     * Results are sorted by orden ascending, lowest first; a product with no images yields an
     * empty list.
     */
    suspend fun listarDelProducto(productoId: String): List<ImagenProducto> =
        supabase.from(TABLA_IMAGENES_PRODUCTO)
            .select {
                filter { eq(CAMPO_PRODUCTO_ID, productoId) }
                order(CAMPO_ORDEN, Order.ASCENDING)
            }
            .decodeList<ImagenProducto>()

    /**
     * Not a suspend call: it only composes the URL from the bucket and path, without checking that
     * the file exists.
     */
    fun urlPublica(storagePath: String): String =
        supabase.storage.from(BUCKET_PRODUCTOS).publicUrl(storagePath)

    /**
     * select() makes Postgrest return the inserted row, so the result reflects the row as it was
     * stored.
     */
    suspend fun crear(nueva: NuevaImagenProducto): ImagenProducto =
        supabase.from(TABLA_IMAGENES_PRODUCTO)
            .insert(listOf(nueva)) { select() }
            .decodeSingle<ImagenProducto>()

    /**
     * A nonexistent id deletes nothing, and the call still returns normally.
     */
    suspend fun borrar(imagenId: String) {
        supabase.from(TABLA_IMAGENES_PRODUCTO)
            .delete { filter { eq(CAMPO_ID, imagenId) } }
    }

    private companion object {
        const val BUCKET_PRODUCTOS = "productos"
        const val TABLA_IMAGENES_PRODUCTO = "imagenes_producto"
        const val CAMPO_PRODUCTO_ID = "producto_id"
        const val CAMPO_ORDEN = "orden"
        const val CAMPO_ID = "id"
    }
}
