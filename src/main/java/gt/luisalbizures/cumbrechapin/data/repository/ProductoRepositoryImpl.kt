/*
 * Serves product data from the remote source first and copies each successful result into the
 * local DAO, which acts as a cache. Reads fall back to the DAO when the remote call throws. Create
 * and update pass remote failures to the caller and cache the product that comes back. State
 * changes call the remote first, then fetch the product again to refresh the cache, ignoring any
 * failure of that second fetch.
 */
package gt.luisalbizures.cumbrechapin.data.repository

import gt.luisalbizures.cumbrechapin.data.local.dao.ProductoDao
import gt.luisalbizures.cumbrechapin.data.local.toDomain
import gt.luisalbizures.cumbrechapin.data.local.toEntity
import gt.luisalbizures.cumbrechapin.data.remote.ProductoRemoteDataSource
import gt.luisalbizures.cumbrechapin.domain.model.CambiosProducto
import gt.luisalbizures.cumbrechapin.domain.model.EstadoPublicacion
import gt.luisalbizures.cumbrechapin.domain.model.NuevoProducto
import gt.luisalbizures.cumbrechapin.domain.model.Producto
import gt.luisalbizures.cumbrechapin.domain.repository.ProductoRepository

class ProductoRepositoryImpl(
    private val remote: ProductoRemoteDataSource,
    private val dao: ProductoDao
) : ProductoRepository {

    /**
     * The catch covers any Throwable, including a failure in upsertAll after a successful remote
     * call, so that also switches to the cached list.
     */
    override suspend fun listarActivos(): List<Producto> = try {
        remote.listarActivos().also { dao.upsertAll(it.map { p -> p.toEntity() }) }
    } catch (t: Throwable) {
        dao.listarActivos().map { it.toDomain() }
    }

    /**
     * A remote null is returned as is, without reading the DAO; only an exception leads to the
     * cached row.
     */
    override suspend fun obtenerPorId(id: String): Producto? = try {
        remote.obtenerPorId(id)?.also { dao.upsert(it.toEntity()) }
    } catch (t: Throwable) {
        dao.obtenerPorId(id)?.toDomain()
    }

    override suspend fun buscar(texto: String?, categoriaId: Int?): List<Producto> = try {
        remote.buscar(texto, categoriaId).also { dao.upsertAll(it.map { p -> p.toEntity() }) }
    } catch (t: Throwable) {
        // Only the local fallback turns blank text into null, so "  " searches without a text
        // filter while the remote call gets the text unchanged.
        dao.buscar(texto?.takeIf { it.isNotBlank() }, categoriaId).map { it.toDomain() }
    }

    /**
     * There is no fallback, so a remote or DAO failure reaches the caller.
     */
    override suspend fun crear(nuevo: NuevoProducto): Producto =
        remote.crear(nuevo).also { dao.upsert(it.toEntity()) }

    override suspend fun listarMios(vendedorId: String): List<Producto> = try {
        remote.listarMios(vendedorId).also { dao.upsertAll(it.map { p -> p.toEntity() }) }
    } catch (t: Throwable) {
        dao.listarMios(vendedorId).map { it.toDomain() }
    }

    override suspend fun cambiarEstadoPublicacion(productoId: String, nuevo: EstadoPublicacion) {
        remote.cambiarEstadoPublicacion(productoId, nuevo)
        // If the fetch throws or returns null, the cached row keeps its old state.
        runCatching { remote.obtenerPorId(productoId) }.getOrNull()?.let { dao.upsert(it.toEntity()) }
    }

    override suspend fun marcarVendido(productoId: String) {
        remote.marcarVendido(productoId)
        runCatching { remote.obtenerPorId(productoId) }.getOrNull()?.let { dao.upsert(it.toEntity()) }
    }

    override suspend fun marcarVendidoConComprador(productoId: String, compradorId: String?) {
        remote.marcarVendidoConComprador(productoId, compradorId)
        runCatching { remote.obtenerPorId(productoId) }.getOrNull()?.let { dao.upsert(it.toEntity()) }
    }

    /**
     * The result is not cached, and any failure gives an empty list that looks the same as having
     * nothing pending.
     */
    override suspend fun listarPendientesDeCalificarComoComprador(compradorId: String): List<Producto> =
        runCatching { remote.listarPendientesDeCalificarComoComprador(compradorId) }.getOrDefault(emptyList())

    override suspend fun rechazarMarcacionComoComprador(productoId: String) {
        // If this call throws, the cached product is kept.
        remote.rechazarMarcacionComoComprador(productoId)
        // Remove from local cache; failures here are ignored.
        runCatching { dao.borrar(productoId) }
    }

    /**
     * As in crear, failures propagate and only the server's returned product is cached.
     */
    override suspend fun actualizar(productoId: String, cambios: CambiosProducto): Producto =
        remote.actualizar(productoId, cambios).also { dao.upsert(it.toEntity()) }
}
