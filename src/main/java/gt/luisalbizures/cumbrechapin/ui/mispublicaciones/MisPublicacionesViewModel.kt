/*
 * Loads the current user's own products, drops those whose status is ELIMINADO and pairs each
 * remaining one with a cover URL. The result is published as a UiState flow. Every status change
 * goes through cambiarEstado, which calls refresh on success, so the list is reread from the
 * repository rather than patched in place.
 */
package gt.luisalbizures.cumbrechapin.ui.mispublicaciones

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import gt.luisalbizures.cumbrechapin.domain.model.EstadoPublicacion
import gt.luisalbizures.cumbrechapin.domain.model.Producto
import gt.luisalbizures.cumbrechapin.domain.repository.AuthRepository
import gt.luisalbizures.cumbrechapin.domain.repository.ImagenProductoRepository
import gt.luisalbizures.cumbrechapin.domain.repository.ProductoRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * ViewModel de Mis Publicaciones: los productos del vendedor con su portada, sin los eliminados,
 * y las acciones de pausar, reanudar y eliminar.
 */
class MisPublicacionesViewModel(
    private val productoRepository: ProductoRepository,
    private val imagenProductoRepository: ImagenProductoRepository,
    private val authRepository: AuthRepository,
) : ViewModel() {

    /**
     * One row of the list. urlPortada is null when the product has no images or its image lookup
     * failed.
     */
    data class ProductoItem(
        val producto: Producto,
        val urlPortada: String?,
    )

    sealed interface UiState {
        data object Loading : UiState
        data class Success(val items: List<ProductoItem>) : UiState
        data class Error(val mensaje: String) : UiState
    }

    /**
     * Starts as Loading so the screen shows a spinner until the first refresh ends.
     */
    private val _state = MutableStateFlow<UiState>(UiState.Loading)
    val state: StateFlow<UiState> = _state.asStateFlow()

    init {
        refresh()
    }

    /**
     * Each call launches a separate load and earlier ones are not cancelled, so when calls
     * overlap, the last load to finish sets the state.
     */
    fun refresh() {
        viewModelScope.launch {
            _state.value = UiState.Loading
            // With no user id, the load ends with an expired-session error and the repository is
            // never called.
            val miId = authRepository.currentUserId()
            if (miId == null) {
                _state.value = UiState.Error("Tu sesión expiró.")
                return@launch
            }
            // A failure while listing products turns the whole state into Error. A failure while
            // fetching one cover is caught inside map and affects only that item.
            _state.value = runCatching {
                productoRepository.listarMios(miId)
                    .filter { it.estadoPublicacion != EstadoPublicacion.ELIMINADO }
                    .map { producto ->
                        // A failed image lookup only leaves the item without a cover.
                        val portada = runCatching {
                            // Only the first image becomes the cover, and an empty image list
                            // gives null.
                            imagenProductoRepository.listarDelProducto(producto.id)
                                .firstOrNull()
                                ?.let { imagenProductoRepository.urlPublica(it.storagePath) }
                        }.getOrNull()
                        ProductoItem(producto = producto, urlPortada = portada)
                    }
            }.fold(
                onSuccess = { UiState.Success(it) },
                onFailure = { UiState.Error(it.message ?: "No se pudieron cargar tus publicaciones.") },
            )
        }
    }

    fun pausar(productoId: String) = cambiarEstado(productoId, EstadoPublicacion.PAUSADO)

    fun reanudar(productoId: String) = cambiarEstado(productoId, EstadoPublicacion.ACTIVO)

    /**
     * Deleting only sets the ELIMINADO status, and the next refresh filters the product out.
     */
    fun eliminar(productoId: String) = cambiarEstado(productoId, EstadoPublicacion.ELIMINADO)

    private fun cambiarEstado(productoId: String, nuevo: EstadoPublicacion) {
        viewModelScope.launch {
            runCatching { productoRepository.cambiarEstadoPublicacion(productoId, nuevo) }
                .onSuccess { refresh() }
                .onFailure {
                    // A failed change replaces the whole list with an error, so the products show
                    // again only after a retry.
                    _state.value = UiState.Error(it.message ?: "No se pudo actualizar la publicación.")
                }
        }
    }
}
