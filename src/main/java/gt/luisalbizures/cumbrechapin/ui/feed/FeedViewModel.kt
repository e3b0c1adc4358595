package gt.luisalbizures.cumbrechapin.ui.feed

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import gt.luisalbizures.cumbrechapin.BuildConfig
import gt.luisalbizures.cumbrechapin.domain.model.Categoria
import gt.luisalbizures.cumbrechapin.domain.model.Producto
import gt.luisalbizures.cumbrechapin.domain.model.VersionDisponible
import gt.luisalbizures.cumbrechapin.domain.repository.AuthRepository
import gt.luisalbizures.cumbrechapin.domain.repository.CategoriaRepository
import gt.luisalbizures.cumbrechapin.domain.repository.ImagenProductoRepository
import gt.luisalbizures.cumbrechapin.domain.repository.ParametrosEvento
import gt.luisalbizures.cumbrechapin.domain.repository.PerfilRepository
import gt.luisalbizures.cumbrechapin.domain.repository.ProductoRepository
import gt.luisalbizures.cumbrechapin.domain.repository.TelemetriaRepository
import gt.luisalbizures.cumbrechapin.domain.repository.VersionRepository

import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.FlowPreview
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * ViewModel del feed principal. Maneja el buscador con debounce de 300 ms usando el
 * `StateFlow` del query + `combine`/`flatMapLatest` sobre la consulta.
 */
class FeedViewModel(
    private val productoRepository: ProductoRepository,
    private val imagenProductoRepository: ImagenProductoRepository,
    private val categoriaRepository: CategoriaRepository,
    private val authRepository: AuthRepository,
    private val perfilRepository: PerfilRepository,
    private val telemetria: TelemetriaRepository,
    private val versionRepository: VersionRepository,
) : ViewModel() {

    sealed interface UiState {
        data object Loading : UiState
        data class Success(val items: List<ProductoItem>) : UiState
        data class Error(val mensaje: String) : UiState
    }

    /** Producto + opcionalmente la URL de su portada para pintarla en la tarjeta. */
    data class ProductoItem(
        val producto: Producto,
        val urlPortada: String?,
    )

    private val _query = MutableStateFlow("")
    val query: StateFlow<String> = _query.asStateFlow()

    private val _categoriaId = MutableStateFlow<Int?>(null)
    val categoriaId: StateFlow<Int?> = _categoriaId.asStateFlow()

    private val _categorias = MutableStateFlow<List<Categoria>>(emptyList())
    val categorias: StateFlow<List<Categoria>> = _categorias.asStateFlow()

    private val _refreshTick = MutableStateFlow(0)

    /**
     * Primera venta pendiente de calificar como comprador que no se haya descartado en la
     * sesión, con el nombre visible del vendedor y la URL de la portada.
     * `null` = no hay pendientes (o no hay usuario autenticado).
     */
    data class PendienteCalificacion(
        val producto: Producto,
        val vendedorNombre: String?,
        val urlPortada: String?,
    )

    private val _pendienteCalificar = MutableStateFlow<PendienteCalificacion?>(null)
    val pendienteCalificar: StateFlow<PendienteCalificacion?> = _pendienteCalificar.asStateFlow()

    /**
     * Held only in memory, so discarded banners come back when a new ViewModel is created.
     */
    private val descartadosEnSesion = mutableSetOf<String>()

    /**
     * Banner de actualización: se activa si la versión disponible tiene un `versionCode`
     * mayor que el de esta compilación y el usuario no lo descartó en esta sesión.
     */
    private val _actualizacionDisponible = MutableStateFlow<VersionDisponible?>(null)
    val actualizacionDisponible: StateFlow<VersionDisponible?> =
        _actualizacionDisponible.asStateFlow()

    private var actualizacionDescartadaEnSesion: Boolean = false

    /**
     * Both loads start in the background; state starts as Loading until the first query finishes.
     */
    init {
        cargarCategorias()
        // Verifica en segundo plano si hay una versión disponible al entrar al feed.
        verificarActualizacion()
    }

    private fun verificarActualizacion() {
        viewModelScope.launch {
            // A null version or a failed repository call leaves the banner hidden.
            val version = versionRepository.obtenerVersionDisponible() ?: return@launch
            if (version.versionCode <= BuildConfig.VERSION_CODE) return@launch
            // Checked after the request returns, so a discard made while it was running still
            // hides the banner.
            if (!actualizacionDescartadaEnSesion) {
                _actualizacionDisponible.value = version
            }
        }
    }

    /** Descarta el banner de actualización en la sesión actual. */
    fun descartarActualizacion() {
        actualizacionDescartadaEnSesion = true
        _actualizacionDisponible.value = null
    }

    /**
     * Loaded once per ViewModel; refresh does not reload categories.
     */
    private fun cargarCategorias() {
        viewModelScope.launch {
            // Error de carga de categorías = lista vacía, no rompe el feed.
            _categorias.value = runCatching { categoriaRepository.obtenerCategorias() }
                .getOrElse { emptyList() }
        }
    }

    private data class Filtros(val query: String, val categoriaId: Int?)

    /**
     * debounce applies only to the query; category and refresh changes trigger a new query at
     * once. distinctUntilChanged skips typing that returns to the same text within the wait.
     */
    @OptIn(FlowPreview::class, ExperimentalCoroutinesApi::class)
    val state: StateFlow<UiState> = combine(
        _query.debounce(DEBOUNCE_MS).distinctUntilChanged(),
        _categoriaId,
        _refreshTick,
    ) { q, cat, _ -> Filtros(q, cat) }
        .flatMapLatest { ejecutarConsulta(it) }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), UiState.Loading)

    /**
     * Restarted by flatMapLatest on every new Filtros, so a slow earlier query is cancelled and
     * never overwrites a newer result. Loading is emitted first so a retry or filter change shows
     * the spinner again.
     */
    private fun ejecutarConsulta(f: Filtros): Flow<UiState> = flow {
        emit(UiState.Loading)
        val estado = runCatching {
            // A blank query with no category lists all active products; whitespace-only text
            // counts as blank here.
            val productos = if (f.query.isBlank() && f.categoriaId == null) {
                productoRepository.listarActivos()
            } else {
                // A blank query is passed as null so the search filters only by category.
                productoRepository.buscar(texto = f.query.ifBlank { null }, categoriaId = f.categoriaId)
            }
            // Cover lookups run one after another, so each product adds a round trip before
            // Success is emitted.
            UiState.Success(productos.map { mapAItem(it) })
        }.getOrElse { UiState.Error(it.message ?: it::class.simpleName ?: "Error desconocido") }
        emit(estado)
    }

    /**
     * Toma la primera imagen del producto como portada y arma su URL pública. Si falla la
     * consulta de imágenes, la portada queda `null`.
     */
    private suspend fun mapAItem(producto: Producto): ProductoItem {
        // A failed image lookup leaves the cover null instead of failing the whole feed.
        val urlPortada = runCatching {
            val imagenes = imagenProductoRepository.listarDelProducto(producto.id)
            imagenes.firstOrNull()?.let { primera ->
                imagenProductoRepository.urlPublica(primera.storagePath)
            }
        }.getOrNull()
        return ProductoItem(producto = producto, urlPortada = urlPortada)
    }

    fun onQueryChange(query: String) {
        _query.value = query
    }

    fun onCategoriaSeleccionada(categoriaId: Int?) {
        _categoriaId.value = categoriaId
    }

    fun reintentar() = refresh()

    /**
     * Fuerza una recarga del feed sin cambiar query ni categoría y vuelve a consultar las
     * compras pendientes de calificación.
     */
    fun refresh() {
        // A changing counter is needed because a StateFlow drops equal values; the new value makes
        // combine emit the same Filtros again and restart the query.
        _refreshTick.value = _refreshTick.value + 1
        cargarPendientesCalificacion()
    }

    /**
     * Consulta las ventas pendientes de calificar como comprador y expone la primera que no
     * se haya descartado en la sesión.
     */
    fun cargarPendientesCalificacion() {
        // Without a user the banner is cleared synchronously and no query is launched.
        val usuarioId = authRepository.currentUserId() ?: run {
            _pendienteCalificar.value = null
            return
        }
        viewModelScope.launch {
            val pendientes = runCatching {
                productoRepository.listarPendientesDeCalificarComoComprador(usuarioId)
            }.getOrElse { emptyList() }

            // Skips products discarded in this session, so discarding one shows the next pending
            // one, if any.
            val siguiente = pendientes.firstOrNull { it.id !in descartadosEnSesion }
            if (siguiente == null) {
                _pendienteCalificar.value = null
                return@launch
            }

            // A missing profile only leaves the seller name null; the banner is still shown.
            val vendedor = runCatching { perfilRepository.obtenerPublico(siguiente.vendedorId) }.getOrNull()
            val urlPortada = runCatching {
                val imagenes = imagenProductoRepository.listarDelProducto(siguiente.id)
                imagenes.firstOrNull()?.let { imagenProductoRepository.urlPublica(it.storagePath) }
            }.getOrNull()

            _pendienteCalificar.value = PendienteCalificacion(
                producto = siguiente,
                vendedorNombre = vendedor?.nombreVisible,
                urlPortada = urlPortada,
            )
        }
    }

    /** Descarta el banner de calificación pendiente en la sesión actual (no se vuelve a mostrar). */
    fun descartarBannerCalificacion() {
        val pendiente = _pendienteCalificar.value ?: return
        // The id is recorded before reloading so the reload can no longer pick this product.
        descartadosEnSesion.add(pendiente.producto.id)
        telemetria.registrarEvento("banner_calificacion_descartado", mapOf(ParametrosEvento.PRODUCTO_ID to pendiente.producto.id))
        cargarPendientesCalificacion()
    }

    /** Llamar tras enviar la calificación, para refrescar el banner. */
    fun bannerCalificacionEnviado() = cargarPendientesCalificacion()

    /**
     * El comprador reporta la marcación de compra como falsa. Si se registra, se anota el
     * evento y se recargan las pendientes; si falla, se reporta como error no fatal.
     */
    fun rechazarMarcacionComoComprador() {
        // The product is read before the launch, so a banner change during the request does not
        // alter which product is reported.
        val pendiente = _pendienteCalificar.value ?: return
        viewModelScope.launch {
            runCatching {
                productoRepository.rechazarMarcacionComoComprador(pendiente.producto.id)
            }.onSuccess {
                telemetria.registrarEvento("marcacion_falsa_reportada", mapOf(ParametrosEvento.PRODUCTO_ID to pendiente.producto.id))
                // The pending list is reloaded only on success; on failure the banner stays as it
                // was.
                cargarPendientesCalificacion()
            }.onFailure {
                telemetria.registrarErrorNoFatal(it, "RechazarMarcacion producto=${pendiente.producto.id}")
            }
        }
    }

    companion object {
        /** Espera del buscador antes de lanzar la consulta. */
        private const val DEBOUNCE_MS = 300L
    }
}
