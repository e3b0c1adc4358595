/*
 * Drives the publish-or-edit form for a product and persists it with its photos. On creation the
 * form starts empty; in edit mode `cargarProducto` fills `state` with the product's fields and
 * saved photos, while `init` loads the categories in parallel. `editar`, `agregarFoto` and
 * `quitarFoto` only change in-memory state. `guardar` validates, then in one coroutine creates or
 * updates the product, deletes removed photos, uploads and registers new ones, and logs telemetry.
 * `idCreado`, `subidas` and `fotosQuitadas` keep what a failed attempt already did, so a later
 * `guardar` continues from that point instead of repeating it.
 */
package gt.luisalbizures.cumbrechapin.ui.publicar

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import gt.luisalbizures.cumbrechapin.domain.model.CambiosProducto
import gt.luisalbizures.cumbrechapin.domain.model.Categoria
import gt.luisalbizures.cumbrechapin.domain.model.EstadoProducto
import gt.luisalbizures.cumbrechapin.domain.model.ImagenProducto
import gt.luisalbizures.cumbrechapin.domain.model.NuevaImagenProducto
import gt.luisalbizures.cumbrechapin.domain.model.NuevoProducto
import gt.luisalbizures.cumbrechapin.domain.repository.AuthRepository
import gt.luisalbizures.cumbrechapin.domain.repository.CategoriaRepository
import gt.luisalbizures.cumbrechapin.domain.repository.ImagenProductoRepository
import gt.luisalbizures.cumbrechapin.domain.repository.NombresEvento
import gt.luisalbizures.cumbrechapin.domain.repository.ParametrosEvento
import gt.luisalbizures.cumbrechapin.domain.repository.ProductoRepository
import gt.luisalbizures.cumbrechapin.domain.repository.StorageRepository
import gt.luisalbizures.cumbrechapin.domain.repository.TelemetriaRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Publica un producto nuevo (`productoId` vacío) o edita uno existente, con sus fotos.
 *
 * Las fotos nuevas llegan ya comprimidas (JPEG) desde la pantalla; al guardar se suben al bucket
 * y se registran en `imagenes_producto`. Las fotos existentes que se quitan se borran de la
 * tabla y del bucket.
 */
class PublicarProductoViewModel(
    private val productoId: String,
    private val productoRepository: ProductoRepository,
    private val imagenRepository: ImagenProductoRepository,
    private val storageRepository: StorageRepository,
    private val categoriaRepository: CategoriaRepository,
    private val authRepository: AuthRepository,
    private val telemetria: TelemetriaRepository,
) : ViewModel() {

    /** Campos del formulario, como texto donde el usuario escribe números. */
    data class Formulario(
        val categoriaId: Int? = null,
        val titulo: String = "",
        val descripcion: String = "",
        val marca: String = "",
        val modelo: String = "",
        val pesoGramos: String = "",
        val talla: String = "",
        val material: String = "",
        val estado: EstadoProducto = EstadoProducto.USADO_BUEN_ESTADO,
        val precio: String = "",
        val negociable: Boolean = false,
        val stock: String = "1",
    )

    /** Una foto ya guardada ([imagen] con su [url]) o una nueva por subir ([bytes]). */
    data class Foto(val imagen: ImagenProducto? = null, val url: String? = null, val bytes: ByteArray? = null)

    /**
     * Single immutable snapshot of the screen. `guardando` blocks a second save while one is
     * running, and `terminado` turns true only after a save succeeds.
     */
    data class UiState(
        val esEdicion: Boolean = false,
        val cargando: Boolean = false,
        val categorias: List<Categoria> = emptyList(),
        val formulario: Formulario = Formulario(),
        val fotos: List<Foto> = emptyList(),
        val guardando: Boolean = false,
        val terminado: Boolean = false,
        val errorMensaje: String? = null,
    )

    /**
     * A non-empty `productoId` starts the state in edit mode with `cargando` already true, so the
     * screen never shows an empty form before `cargarProducto` answers.
     */
    private val _state = MutableStateFlow(UiState(esEdicion = productoId.isNotEmpty(), cargando = productoId.isNotEmpty()))
    val state: StateFlow<UiState> = _state.asStateFlow()

    /** Fotos existentes que el usuario quitó; se borran recién al guardar. */
    private val fotosQuitadas = mutableListOf<ImagenProducto>()

    /** Orden de la próxima foto nueva: después de todas las que tenía el producto, quitadas incluidas. */
    private var siguienteOrden = 0

    /** Lo que guardó un intento fallido, para que el reintento siga desde ahí. */
    private var idCreado: String? = null
    /**
     * Maps each new `Foto` whose bytes were uploaded to its storage path and order. A retry then
     * registers the same file instead of uploading it again under a new index.
     */
    private val subidas = mutableMapOf<Foto, Pair<String, Int>>()

    /**
     * The categories load in their own coroutine, independent of the product. If that load fails,
     * the list just stays empty and no error is shown.
     */
    init {
        viewModelScope.launch {
            val categorias = runCatching { categoriaRepository.obtenerCategorias() }.getOrElse { emptyList() }
            _state.update { it.copy(categorias = categorias) }
        }
        if (productoId.isNotEmpty()) cargarProducto()
    }

    private fun cargarProducto() {
        viewModelScope.launch {
            runCatching {
                // `error` throws with this message. `runCatching` catches it, and `onFailure` puts
                // the message in `errorMensaje`.
                val p = productoRepository.obtenerPorId(productoId) ?: error("Producto no encontrado")
                val imagenes = imagenRepository.listarDelProducto(productoId)
                // The counter starts one past the highest existing order, including photos the
                // user may remove later. For example, orders 0, 1 and 3 give 4, and a product with
                // no images gives -1 + 1 = 0.
                siguienteOrden = (imagenes.maxOfOrNull { it.orden } ?: -1) + 1
                val fotos = imagenes.map { Foto(imagen = it, url = imagenRepository.urlPublica(it.storagePath)) }
                // The arguments are positional in the order `Formulario` declares. Missing
                // optional texts become "", and numbers become text, so weight null turns into "".
                val formulario = Formulario(
                    p.categoriaId, p.titulo, p.descripcion.orEmpty(), p.marca.orEmpty(), p.modelo.orEmpty(),
                    p.pesoGramos?.toString().orEmpty(), p.talla.orEmpty(), p.material.orEmpty(), p.estado,
                    p.precioQuetzales.toString(), p.precioNegociable, p.stock.toString(),
                )
                _state.update { it.copy(cargando = false, formulario = formulario, fotos = fotos) }
            }.onFailure { e ->
                _state.update { it.copy(cargando = false, errorMensaje = e.message ?: "No se pudo cargar el producto.") }
            }
        }
    }

    /**
     * Any edit also clears the previous error message.
     */
    fun editar(formulario: Formulario) {
        _state.update { it.copy(formulario = formulario, errorMensaje = null) }
    }

    fun agregarFoto(bytes: ByteArray) {
        _state.update { it.copy(fotos = it.fotos + Foto(bytes = bytes)) }
    }

    /**
     * An out-of-range index is ignored. Only photos that were already saved are remembered for
     * deletion; a new photo that is removed just disappears from the list.
     */
    fun quitarFoto(indice: Int) {
        val foto = _state.value.fotos.getOrNull(indice) ?: return
        foto.imagen?.let(fotosQuitadas::add)
        _state.update { it.copy(fotos = it.fotos.filterIndexed { i, _ -> i != indice }) }
    }

    fun guardar() {
        val s = _state.value
        if (s.guardando) return
        val f = s.formulario
        // Commas are dropped as thousands separators before parsing, so "1,250.50" gives 1250.5.
        // Text that does not parse gives null and is rejected below.
        val precio = f.precio.replace(",", "").toDoubleOrNull()
        // The checks run in order and only the first failing one is shown. An empty title is
        // reported even when the price is also wrong.
        val faltante = when {
            f.titulo.isBlank() -> "Falta el título."
            f.categoriaId == null -> "Elegí una categoría."
            precio == null || precio < 0 -> "Ingresá un precio válido."
            else -> null
        }
        if (faltante != null) {
            _state.update { it.copy(errorMensaje = faltante) }
            return
        }
        // Without a signed-in user nothing is launched, and only the message is set.
        val miId = authRepository.currentUserId() ?: run {
            _state.update { it.copy(errorMensaje = "Sesión expirada, volvé a iniciar.") }
            return
        }
        viewModelScope.launch {
            _state.update { it.copy(guardando = true, errorMensaje = null) }
            runCatching {
                // The `!!` cannot fail here, since validation above already rejected a null
                // category or price. An unparsable stock falls back to 1, and an unparsable weight
                // becomes null.
                val cambios = CambiosProducto(
                    categoriaId = f.categoriaId!!,
                    titulo = f.titulo.trim(),
                    descripcion = f.descripcion.ifBlank { null },
                    marca = f.marca.ifBlank { null },
                    modelo = f.modelo.ifBlank { null },
                    pesoGramos = f.pesoGramos.toIntOrNull(),
                    talla = f.talla.ifBlank { null },
                    material = f.material.ifBlank { null },
                    estado = f.estado,
                    precioQuetzales = precio!!,
                    precioNegociable = f.negociable,
                    stock = f.stock.toIntOrNull() ?: 1,
                )
                // For a new product that a failed attempt already created, `idCreado` makes this
                // attempt update that row instead of inserting a second one.
                val existente = productoId.ifEmpty { idCreado.orEmpty() }
                val id = if (existente.isEmpty()) {
                    productoRepository.crear(
                        NuevoProducto(
                            miId, cambios.categoriaId, cambios.titulo, cambios.descripcion, cambios.marca,
                            cambios.modelo, cambios.pesoGramos, cambios.talla, cambios.material, cambios.estado,
                            cambios.precioQuetzales, cambios.precioNegociable, cambios.stock,
                        )
                    ).id.also { idCreado = it }
                } else {
                    productoRepository.actualizar(existente, cambios).id
                }
                // The loop walks a copy because it removes from `fotosQuitadas` as it goes. An
                // item is removed only after both deletions succeed, so a retry repeats just the
                // ones still pending.
                for (quitada in fotosQuitadas.toList()) {
                    imagenRepository.borrar(quitada.id)
                    storageRepository.borrarImagen(quitada.storagePath).getOrThrow()
                    fotosQuitadas.remove(quitada)
                }
                // New photos never reuse an index the product had, so no path (or cached URL) is reused.
                for (foto in s.fotos) {
                    val bytes = foto.bytes ?: continue
                    // `getOrThrow` runs before `siguienteOrden++`, so a failed upload leaves the
                    // counter unchanged. On success, with the counter at 4, the pair is (path, 4)
                    // and the counter becomes 5.
                    val (path, orden) = subidas.getOrPut(foto) {
                        storageRepository.subirImagenProducto(miId, id, siguienteOrden, bytes).getOrThrow() to siguienteOrden++
                    }
                    val imagen = imagenRepository.crear(NuevaImagenProducto(id, path, orden))
                    val guardada = Foto(imagen = imagen, url = imagenRepository.urlPublica(path))
                    // The photo is swapped by identity for the saved version, which has no bytes.
                    // A retry reads this fresh state and skips the photos already registered.
                    _state.update { st -> st.copy(fotos = st.fotos.map { if (it === foto) guardada else it }) }
                }
                // The event is chosen by `productoId`, so a retried new product is still logged as
                // published even though it was updated.
                telemetria.registrarEvento(
                    if (productoId.isEmpty()) NombresEvento.PRODUCTO_PUBLICADO else NombresEvento.PRODUCTO_EDITADO,
                    mapOf(ParametrosEvento.PRODUCTO_ID to id),
                )
            }.onSuccess {
                _state.update { it.copy(guardando = false, terminado = true) }
            }.onFailure { e ->
                _state.update { it.copy(guardando = false, errorMensaje = e.message ?: "No se pudo guardar el producto.") }
                // For a new product, `productoId` is empty in this context text.
                telemetria.registrarErrorNoFatal(e, "PublicarProducto producto=$productoId")
            }
        }
    }
}
