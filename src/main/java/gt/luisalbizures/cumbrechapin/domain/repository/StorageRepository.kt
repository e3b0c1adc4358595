/*
 * Declares product image upload by seller, product and index, returning Result<String>, and
 * deletion by storage path.
 */
package gt.luisalbizures.cumbrechapin.domain.repository

interface StorageRepository {
    suspend fun subirImagenProducto(
        vendedorId: String,
        productoId: String,
        indice: Int,
        imagenBytes: ByteArray,
    ): Result<String>

    suspend fun borrarImagen(storagePath: String): Result<Unit>
}
