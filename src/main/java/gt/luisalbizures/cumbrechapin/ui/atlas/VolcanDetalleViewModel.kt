/*
 * Shows one volcano from the Volcanes catalog, chosen by number, moves to its neighbours, and
 * loads an image URL for it through wikiSource. An unknown starting number falls back to the first
 * catalog entry, and init starts the first image load. Every change of volcano goes through
 * cambiarA, which sets _volcan before cargarImagen so that the load reads the new slug. Lookup
 * results, including null, are cached per slug for the life of the ViewModel.
 */
package gt.luisalbizures.cumbrechapin.ui.atlas

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import gt.luisalbizures.cumbrechapin.data.remote.WikipediaImageDataSource
import gt.luisalbizures.cumbrechapin.domain.model.Volcan
import gt.luisalbizures.cumbrechapin.domain.model.Volcanes
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class VolcanDetalleViewModel(
    numeroInicial: Int,
    private val wikiSource: WikipediaImageDataSource
) : ViewModel() {

    private val _volcan = MutableStateFlow(
        Volcanes.porNumero(numeroInicial) ?: Volcanes.LISTA.first()
    )
    val volcan: StateFlow<Volcan> = _volcan.asStateFlow()

    private val _urlImagen = MutableStateFlow<String?>(null)
    val urlImagen: StateFlow<String?> = _urlImagen.asStateFlow()

    private val _cargandoImagen = MutableStateFlow(false)
    val cargandoImagen: StateFlow<Boolean> = _cargandoImagen.asStateFlow()

    // Simple cache para no recargar imágenes ya vistas
    private val cacheImagenes = mutableMapOf<String, String?>()

    init { cargarImagen() }

    /**
     * Number 1 is the lower bound, so anterior does nothing on the first volcano.
     */
    fun anterior() {
        val n = _volcan.value.numero
        if (n > 1) cambiarA(n - 1)
    }

    fun siguiente() {
        val n = _volcan.value.numero
        // Volcanes.TOTAL is the upper bound for navigation, as in tieneSiguiente; a numero missing
        // from Volcanes makes cambiarA return without changing anything.
        if (n < Volcanes.TOTAL) cambiarA(n + 1)
    }

    private fun cambiarA(numero: Int) {
        val v = Volcanes.porNumero(numero) ?: return
        _volcan.value = v
        cargarImagen()
    }

    /**
     * containsKey tells a slug that was never requested apart from one whose stored result was
     * null, so a null result is not requested again.
     */
    private fun cargarImagen() {
        val slug = _volcan.value.slugWiki
        if (cacheImagenes.containsKey(slug)) {
            _urlImagen.value = cacheImagenes[slug]
            _cargandoImagen.value = false
            return
        }
        // Clears the previous volcano's image so it is not shown while the new one loads.
        _urlImagen.value = null
        _cargandoImagen.value = true
        viewModelScope.launch {
            val url = wikiSource.obtenerUrlImagen(slug)
            // The result is cached even if the user has already moved on, so coming back to this
            // volcano later skips the request.
            cacheImagenes[slug] = url
            // Solo actualizar si seguimos en el mismo volcán
            if (_volcan.value.slugWiki == slug) {
                _urlImagen.value = url
                _cargandoImagen.value = false
            }
        }
    }

    /**
     * These getters use the same bounds as anterior and siguiente; for example, numero 1 gives
     * tieneAnterior false, and numero equal to Volcanes.TOTAL gives tieneSiguiente false.
     */
    val tieneAnterior  get() = _volcan.value.numero > 1
    val tieneSiguiente get() = _volcan.value.numero < Volcanes.TOTAL
}
