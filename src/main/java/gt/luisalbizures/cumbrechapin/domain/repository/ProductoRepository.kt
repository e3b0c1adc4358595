/*
 * Declares product operations: create, fetch by nullable id lookup, update, listing by seller or
 * only active ones, publication state changes, sale marking and search.
 */
package gt.luisalbizures.cumbrechapin.domain.repository

import gt.luisalbizures.cumbrechapin.domain.model.CambiosProducto
import gt.luisalbizures.cumbrechapin.domain.model.EstadoPublicacion
import gt.luisalbizures.cumbrechapin.domain.model.NuevoProducto
import gt.luisalbizures.cumbrechapin.domain.model.Producto

interface ProductoRepository {
    suspend fun crear(nuevo: NuevoProducto): Producto
    suspend fun obtenerPorId(id: String): Producto?
    suspend fun actualizar(productoId: String, cambios: CambiosProducto): Producto
    suspend fun listarMios(vendedorId: String): List<Producto>
    suspend fun listarActivos(): List<Producto>
    suspend fun cambiarEstadoPublicacion(productoId: String, nuevo: EstadoPublicacion)
    suspend fun marcarVendido(productoId: String)
    /**
     * compradorId is nullable, so a sale can be recorded without naming a buyer. The two functions
     * that follow cover the buyer's side of that marking.
     */
    suspend fun marcarVendidoConComprador(productoId: String, compradorId: String?)
    suspend fun rechazarMarcacionComoComprador(productoId: String)
    suspend fun listarPendientesDeCalificarComoComprador(compradorId: String): List<Producto>
    /**
     * Both filters default to null, so buscar() may be called with no arguments, with text only,
     * or with a category only.
     */
    suspend fun buscar(texto: String? = null, categoriaId: Int? = null): List<Producto>
}
