/*
 * Uploads and deletes product images in one Supabase Storage bucket, wrapping each call in
 * runCatching so that a failure comes back as a failed Result instead of being thrown.
 */
package gt.luisalbizures.cumbrechapin.data.repository

import gt.luisalbizures.cumbrechapin.domain.repository.StorageRepository
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.storage.BucketApi
import io.github.jan.supabase.storage.storage
import io.ktor.http.ContentType

class StorageRepositoryImpl(
    private val supabase: SupabaseClient
) : StorageRepository {

    override suspend fun subirImagenProducto(
        vendedorId: String,
        productoId: String,
        indice: Int,
        imagenBytes: ByteArray,
    ): Result<String> = runCatching {
        // Example: vendedor v1, producto p9, indice 2 gives v1/p9/2.jpg, which is also the value
        // returned on success.
        val path = "$vendedorId/$productoId/$indice.jpg"
        bucket.upload(path, imagenBytes) {
            // Uploading again to the same index overwrites the existing object instead of failing.
            upsert = true
            contentType = ContentType.Image.JPEG
        }
        path
    }

    override suspend fun borrarImagen(storagePath: String): Result<Unit> = runCatching {
        bucket.delete(storagePath)
    }

    private val bucket: BucketApi get() = supabase.storage.from(BUCKET_PRODUCTOS)

    companion object {
        private const val BUCKET_PRODUCTOS = "productos"
    }
}
