package gt.luisalbizures.cumbrechapin.data.repository

import gt.luisalbizures.cumbrechapin.data.local.dao.ImagenProductoDao
import gt.luisalbizures.cumbrechapin.data.local.toDomain
import gt.luisalbizures.cumbrechapin.data.local.toEntity
import gt.luisalbizures.cumbrechapin.data.remote.ImagenProductoRemoteDataSource
import gt.luisalbizures.cumbrechapin.domain.model.ImagenProducto
import gt.luisalbizures.cumbrechapin.domain.model.NuevaImagenProducto
import gt.luisalbizures.cumbrechapin.domain.repository.ImagenProductoRepository

/**
 * [listarDelProducto] intenta la red y refresca el caché local; ante
 * cualquier error sirve el caché local del dispositivo.
 *
 * [crear] guarda la imagen creada en Room para que [listarDelProducto]
 * pueda mostrarla offline.
 */
class ImagenProductoRepositoryImpl(
    private val remote: ImagenProductoRemoteDataSource,
    private val dao: ImagenProductoDao,
) : ImagenProductoRepository {

    override suspend fun listarDelProducto(productoId: String): List<ImagenProducto> {
        return try {
            val remoto = remote.listarDelProducto(productoId)
            // Deleting before the upsert drops cached images the server no longer returns. An
            // empty remote list clears this product's cache.
            dao.borrarDelProducto(productoId)
            dao.upsertAll(remoto.map { it.toEntity() })
            remoto
        } catch (e: Throwable) {
            dao.listarDelProducto(productoId).map { it.toDomain() }
        }
    }

    override fun urlPublica(storagePath: String): String = remote.urlPublica(storagePath)

    override suspend fun crear(nueva: NuevaImagenProducto): ImagenProducto {
        val creada = remote.crear(nueva)
        // Cached only after the remote create succeeds. A remote failure leaves Room untouched.
        dao.upsert(creada.toEntity())
        return creada
    }

    override suspend fun borrar(imagenId: String) {
        remote.borrar(imagenId)
    }
}
