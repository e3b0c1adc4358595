package gt.luisalbizures.cumbrechapin.ui.favoritos

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import gt.luisalbizures.cumbrechapin.domain.model.Producto
import gt.luisalbizures.cumbrechapin.domain.repository.AuthRepository
import gt.luisalbizures.cumbrechapin.domain.repository.FavoritoRepository
import gt.luisalbizures.cumbrechapin.domain.repository.ImagenProductoRepository
import gt.luisalbizures.cumbrechapin.domain.repository.ProductoRepository
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * ViewModel de Mis Favoritos.
 *
 * Para mostrar en UI lo favoritos no basta con el id del producto; se necesita la información
 * del producto (nombre, precio, etc) y opcionalmente la imagen. Para esto hacemos un fetch
 * secundario por cada producto favorito.
 */
class MisFavoritosViewModel(
    private val favoritoRepository: FavoritoRepository,
    private val productoRepository: ProductoRepository,
    private val imagenProductoRepository: ImagenProductoRepository,
    private val authRepository: AuthRepository,
) : ViewModel() {

    /** Item ya enriquecido (producto + primera imagen) listo para la UI. */
    data class ProductoItem(
        val producto: Producto,
        val urlPortada: String?,
    )

    sealed interface UiState {
        data object Loading : UiState
        data class Success(val items: List<ProductoItem>) : UiState
        data class Error(val mensaje: String) : UiState
    }

    private val _state = MutableStateFlow<UiState>(UiState.Loading)
    val state: StateFlow<UiState> = _state.asStateFlow()

    init {
        refresh()
    }

    fun refresh() {
        viewModelScope.launch {
            // Each refresh resets to Loading first, so a previous Success or Error is not shown
            // while reloading.
            _state.value = UiState.Loading
            val miId = authRepository.currentUserId()
            // Without a user id there is nothing to query, so the error is set and no repository
            // call is made.
            if (miId == null) {
                _state.value = UiState.Error("Tu sesión expiró.")
                return@launch
            }
            val result = runCatching {
                // 1) Trae los favoritos del usuario.
                val favoritos = favoritoRepository.listarMios(miId)
                // No favorites is a Success with an empty list, not an Error, so the UI can show
                // an empty screen.
                if (favoritos.isEmpty()) return@runCatching emptyList()

                // 2) Por cada favorito, trae el producto y su primera imagen en paralelo.
                //    Cada llamada va en su propio `runCatching`: si falla el producto se
                //    descarta ese item, y si falla la imagen el item queda sin portada.
                coroutineScope {
                    // Results keep the order of the favorites list, since awaitAll returns them in
                    // the order of the deferred values.
                    favoritos.map { fav ->
                        async {
                            val producto = runCatching {
                                productoRepository.obtenerPorId(fav.productoId)
                            }.getOrNull() ?: return@async null
                            // The cover is the first image returned, if any; an empty image list
                            // leaves urlPortada null.
                            val portada = runCatching {
                                imagenProductoRepository.listarDelProducto(producto.id)
                                    .firstOrNull()
                                    ?.let { imagenProductoRepository.urlPublica(it.storagePath) }
                            }.getOrNull()
                            ProductoItem(producto = producto, urlPortada = portada)
                        }
                    }.awaitAll().filterNotNull()
                }
            }
            // Only a failure in listing favorites reaches onFailure; per-item failures were
            // already absorbed above.
            _state.value = result.fold(
                onSuccess = { UiState.Success(it) },
                onFailure = { UiState.Error(it.message ?: "No se pudieron cargar tus favoritos.") },
            )
        }
    }
}
