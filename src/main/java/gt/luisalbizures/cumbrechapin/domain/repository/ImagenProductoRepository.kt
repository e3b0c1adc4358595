/*
 * Declares product image records: listing a product's images, creating and deleting them, and a
 * non-suspending conversion of a storage path into a public URL.
 */
package gt.luisalbizures.cumbrechapin.domain.repository

import gt.luisalbizures.cumbrechapin.domain.model.ImagenProducto
import gt.luisalbizures.cumbrechapin.domain.model.NuevaImagenProducto

interface ImagenProductoRepository {
    suspend fun listarDelProducto(productoId: String): List<ImagenProducto>
    suspend fun crear(nueva: NuevaImagenProducto): ImagenProducto
    suspend fun borrar(imagenId: String)
    fun urlPublica(storagePath: String): String
}
