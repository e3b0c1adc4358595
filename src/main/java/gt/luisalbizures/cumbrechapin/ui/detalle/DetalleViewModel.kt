package gt.luisalbizures.cumbrechapin.ui.detalle

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import gt.luisalbizures.cumbrechapin.domain.model.Categoria
import gt.luisalbizures.cumbrechapin.domain.model.PerfilPublico
import gt.luisalbizures.cumbrechapin.domain.model.Producto
import gt.luisalbizures.cumbrechapin.domain.repository.AuthRepository
import gt.luisalbizures.cumbrechapin.domain.repository.CategoriaRepository
import gt.luisalbizures.cumbrechapin.domain.repository.FavoritoRepository
import gt.luisalbizures.cumbrechapin.domain.repository.ImagenProductoRepository
import gt.luisalbizures.cumbrechapin.domain.repository.NombresEvento
import gt.luisalbizures.cumbrechapin.domain.repository.ParametrosEvento
import gt.luisalbizures.cumbrechapin.domain.repository.PerfilRepository
import gt.luisalbizures.cumbrechapin.domain.repository.ProductoRepository
import gt.luisalbizures.cumbrechapin.domain.repository.TelemetriaRepository
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * ViewModel del detalle de un producto. Carga el producto, su vendedor (perfil
 * publico), su categoria, la lista de URLs publicas de sus imagenes y si es
 * favorito del usuario actual.
 *
 * Tras obtener el producto, las demas llamadas se lanzan en paralelo con
 * `async`. Son best-effort: si una falla, el resto se mantiene (sin vendedor,
 * sin categoria, sin imagenes o no favorito). El load entero solo falla si el
 * producto no existe o si su consulta lanza un error.
 */
class DetalleViewModel(
    private val productoId: String,
    private val productoRepository: ProductoRepository,
    private val perfilRepository: PerfilRepository,
    private val imagenProductoRepository: ImagenProductoRepository,
    private val categoriaRepository: CategoriaRepository,
    private val favoritoRepository: FavoritoRepository,
    private val authRepository: AuthRepository,
    private val telemetria: TelemetriaRepository
) : ViewModel() {

    sealed interface UiState {
        data object Loading : UiState
        data class Success(
            val producto: Producto,
            val vendedor: PerfilPublico?,
            val categoria: Categoria?,
            val imagenesUrls: List<String>
        ) : UiState

        data class Error(val mensaje: String) : UiState
    }

    private val _state = MutableStateFlow<UiState>(UiState.Loading)
    val state: StateFlow<UiState> = _state.asStateFlow()

    private val _esFavorito = MutableStateFlow(false)
    val esFavorito: StateFlow<Boolean> = _esFavorito.asStateFlow()

    init {
        cargar()
        // Registrado sin esperar el resultado de la carga.
        telemetria.registrarEvento(NombresEvento.PRODUCTO_VISTO, mapOf(ParametrosEvento.PRODUCTO_ID to productoId))
        telemetria.fijarContextoCrash("producto_id_actual", productoId)
    }

    fun cargar() {
        viewModelScope.launch {
            // Reset on every call, so a retry after Error shows Loading again.
            _state.value = UiState.Loading
            _state.value = try {
                val producto = productoRepository.obtenerPorId(productoId)
                if (producto == null) {
                    UiState.Error("Producto no encontrado")
                } else {
                    // The user id is read once, before the parallel calls, so all of them use the
                    // same session value.
                    val miId = authRepository.currentUserId()
                    // coroutineScope returns only after all four async blocks finish; an uncaught
                    // failure in one cancels the others and reaches the outer catch.
                    coroutineScope {
                        val vendedorDef = async {
                            // Any failure, or a missing profile, leaves vendedor as null instead
                            // of failing the load.
                            runCatching { perfilRepository.obtenerPublico(producto.vendedorId) }.getOrNull()
                        }
                        val categoriaDef = async {
                            runCatching { categoriaRepository.obtenerCategorias() }
                                .getOrElse { emptyList() }
                                .find { it.id == producto.categoriaId }
                        }
                        val urlsDef = async {
                            runCatching { imagenProductoRepository.listarDelProducto(producto.id) }
                                .getOrElse { emptyList() }
                                .map { imagenProductoRepository.urlPublica(it.storagePath) }
                        }
                        val esFavoritoDef = async {
                            // With no session there is no lookup; the product simply shows as not
                            // a favorite.
                            if (miId == null) false
                            else runCatching { favoritoRepository.esFavorito(miId, producto.id) }
                                .getOrDefault(false)
                        }
                        // esFavorito is set before Success is emitted, so the favorite state is
                        // already known when the detail first appears.
                        _esFavorito.value = esFavoritoDef.await()
                        UiState.Success(
                            producto,
                            vendedorDef.await(),
                            categoriaDef.await(),
                            urlsDef.await()
                        )
                    }
                }
            } catch (e: Throwable) {
                // Falls back from the message to the class name to a fixed text, so Error always
                // carries a non-null message.
                UiState.Error(e.message ?: e::class.simpleName ?: "Error desconocido")
            }
        }
    }

    /**
     * Alterna el estado de favorito de forma optimista: el estado visible
     * cambia de inmediato y solo se revierte si la llamada al backend falla.
     * Si no hay sesion, no hace nada.
     */
    fun toggleFavorito() {
        // Without a session, neither the visible state nor the backend changes.
        val miId = authRepository.currentUserId() ?: return
        // anterior is captured at tap time, so on failure this call restores that value, even if a
        // later toggle changed it in the meantime.
        val anterior = _esFavorito.value
        val nuevo = !anterior
        // Set before the network call so the UI updates without waiting for the backend.
        _esFavorito.value = nuevo
        viewModelScope.launch {
            runCatching {
                if (nuevo) favoritoRepository.agregar(miId, productoId)
                else favoritoRepository.quitar(miId, productoId)
            }.onFailure { e ->
                _esFavorito.value = anterior
                telemetria.registrarErrorNoFatal(e, "toggleFavorito producto=$productoId nuevo=$nuevo")
            }.onSuccess {
                // Logged only after the backend confirms, so a reverted toggle produces no event.
                telemetria.registrarEvento(
                    if (nuevo) NombresEvento.FAVORITO_AGREGADO else NombresEvento.FAVORITO_QUITADO,
                    mapOf(ParametrosEvento.PRODUCTO_ID to productoId)
                )
            }
        }
    }

    /**
     * Registra que el usuario inicio un contacto por WhatsApp sobre este
     * producto.
     */
    fun registrarContactoWhatsApp() {
        telemetria.registrarEvento(NombresEvento.WHATSAPP_CONTACTO, mapOf(ParametrosEvento.PRODUCTO_ID to productoId))
    }

    fun registrarCompartido() {
        telemetria.registrarEvento(NombresEvento.PRODUCTO_COMPARTIDO, mapOf(ParametrosEvento.PRODUCTO_ID to productoId))
    }
}
