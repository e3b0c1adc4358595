/*
 * Drives a flow for marking a product as sold. The user searches public profiles to pick a buyer,
 * or declares the buyer unknown, then optionally rates that buyer and submits. All screen data
 * lives in one UiState held in a MutableStateFlow, and every action replaces it through update and
 * copy. A debounced search coroutine is kept in jobBusqueda, and each buyer-selection action
 * cancels it so late results cannot land. enviar first marks the product sold and logs telemetry,
 * and only then saves the rating, so a rating failure still ends in EXITO with a warning.
 */
package gt.luisalbizures.cumbrechapin.ui.mispublicaciones

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import gt.luisalbizures.cumbrechapin.domain.model.PerfilPublico
import gt.luisalbizures.cumbrechapin.domain.model.RolCalificador
import gt.luisalbizures.cumbrechapin.domain.repository.AuthRepository
import gt.luisalbizures.cumbrechapin.domain.repository.CalificacionRepository
import gt.luisalbizures.cumbrechapin.domain.repository.NombresEvento
import gt.luisalbizures.cumbrechapin.domain.repository.ParametrosEvento
import gt.luisalbizures.cumbrechapin.domain.repository.PerfilRepository
import gt.luisalbizures.cumbrechapin.domain.repository.ProductoRepository
import gt.luisalbizures.cumbrechapin.domain.repository.TelemetriaRepository
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class MarcarVendidoViewModel(
    private val productoId: String,
    private val productoRepository: ProductoRepository,
    private val perfilRepository: PerfilRepository,
    private val calificacionRepository: CalificacionRepository,
    private val authRepository: AuthRepository,
    private val telemetria: TelemetriaRepository
) : ViewModel() {

    /**
     * ENVIANDO is set while enviar runs. A failed sale mark returns to ELEGIR_COMPRADOR so the
     * user can retry.
     */
    enum class Paso { ELEGIR_COMPRADOR, CALIFICAR, ENVIANDO, EXITO }

    data class UiState(
        val paso: Paso = Paso.ELEGIR_COMPRADOR,
        val texto: String = "",
        val resultadosBusqueda: List<PerfilPublico> = emptyList(),
        val buscando: Boolean = false,
        val compradorElegido: PerfilPublico? = null,
        val sinIdentificarComprador: Boolean = false,
        // CALIFICAR
        val puntaje: Int = 0,
        val comentario: String = "",
        // Errores no-fatales
        val errorMensaje: String? = null
    ) {
        /**
         * True once a buyer is chosen or the user has explicitly said there is none;
         * avanzarDePaso1 does nothing until then.
         */
        val puedeContinuarPaso1: Boolean
            get() = compradorElegido != null || sinIdentificarComprador
    }

    private val _state = MutableStateFlow(UiState())
    val state: StateFlow<UiState> = _state.asStateFlow()
    /**
     * Holds the pending or in-flight search; each keystroke replaces it after cancelling the
     * previous one.
     */
    private var jobBusqueda: Job? = null

    /**
     * Text is capped at 60 characters, and typing clears the no-buyer flag. Because the previous
     * job is cancelled before a new one starts, quickly typing "ana" launches three jobs, but the
     * first two are cancelled during their 300 ms delay and only "ana" reaches the repository.
     */
    fun cambiarTexto(nuevo: String) {
        val recortado = nuevo.take(60)
        _state.update { it.copy(texto = recortado, sinIdentificarComprador = false) }
        jobBusqueda?.cancel()
        // Blank text clears the results at once without querying the repository.
        if (recortado.isBlank()) {
            _state.update { it.copy(resultadosBusqueda = emptyList(), buscando = false) }
            return
        }
        jobBusqueda = viewModelScope.launch {
            delay(300)
            _state.update { it.copy(buscando = true) }
            // A repository failure becomes an empty list, so a failed search shows as no results
            // rather than as an error.
            val resultados = runCatching { perfilRepository.buscarPublicos(recortado) }
                .getOrDefault(emptyList())
            // A search cancelled while in flight comes back as an empty list; it must not write
            // over the state that cancelled it.
            ensureActive()
            val miId = authRepository.currentUserId()
            // Se excluye el propio perfil del usuario de los resultados.
            _state.update {
                it.copy(
                    resultadosBusqueda = resultados.filter { p -> p.id != miId },
                    buscando = false
                )
            }
        }
    }

    /**
     * The chosen buyer's display name goes into the text field, and the search is cancelled so a
     * late result cannot reopen the list.
     */
    fun elegirComprador(perfil: PerfilPublico) {
        jobBusqueda?.cancel()
        _state.update {
            it.copy(
                compradorElegido = perfil,
                sinIdentificarComprador = false,
                texto = perfil.nombreVisible,
                resultadosBusqueda = emptyList(),
                buscando = false
            )
        }
    }

    /**
     * A chosen buyer and the no-buyer flag are mutually exclusive; each selection action clears
     * the other.
     */
    fun marcarSinIdentificarComprador() {
        jobBusqueda?.cancel()
        _state.update {
            it.copy(
                sinIdentificarComprador = true,
                compradorElegido = null,
                texto = "",
                resultadosBusqueda = emptyList(),
                buscando = false
            )
        }
    }

    /**
     * Resets to neither choice, so puedeContinuarPaso1 becomes false again.
     */
    fun limpiarCompradorElegido() {
        jobBusqueda?.cancel()
        _state.update {
            it.copy(
                compradorElegido = null,
                sinIdentificarComprador = false,
                texto = "",
                resultadosBusqueda = emptyList(),
                buscando = false
            )
        }
    }

    /**
     * Without a buyer there is no one to rate, so it submits directly; with a buyer it moves to
     * the CALIFICAR step.
     */
    fun avanzarDePaso1() {
        val s = _state.value
        if (!s.puedeContinuarPaso1) return
        if (s.sinIdentificarComprador || s.compradorElegido == null) {
            enviar()
        } else {
            _state.update { it.copy(paso = Paso.CALIFICAR, errorMensaje = null) }
        }
    }

    fun setPuntaje(p: Int) {
        // The score is clamped to 0..5, so setPuntaje(7) stores 5. A score of 0 means no rating,
        // and enviar then skips calificar.
        _state.update { it.copy(puntaje = p.coerceIn(0, 5)) }
    }

    fun cambiarComentario(c: String) {
        // The comment is capped at 300 characters.
        _state.update { it.copy(comentario = c.take(300)) }
    }

    /**
     * The state is snapshotted as s before launching, so changes made after the tap do not alter
     * what is submitted. A missing session only sets the error and leaves paso unchanged.
     */
    fun enviar() {
        val s = _state.value
        val miId = authRepository.currentUserId() ?: run {
            _state.update { it.copy(errorMensaje = "Sesión expirada, volvé a iniciar.") }
            return
        }
        viewModelScope.launch {
            _state.update { it.copy(paso = Paso.ENVIANDO, errorMensaje = null) }
            // Null when no buyer is identified; the repository receives it as is.
            val compradorId = s.compradorElegido?.id
            val marcado = runCatching {
                productoRepository.marcarVendidoConComprador(productoId, compradorId)
            }
            if (marcado.isFailure) {
                val ex = marcado.exceptionOrNull()
                telemetria.registrarErrorNoFatal(
                    ex ?: RuntimeException("marcarVendidoConComprador"),
                    "MarcarVendido producto=$productoId"
                )
                // Returns to step 1 with an error. The score and comment stay in state for a
                // retry.
                _state.update {
                    it.copy(paso = Paso.ELEGIR_COMPRADOR, errorMensaje = "No pudimos marcar como vendido. Reintentá.")
                }
                return@launch
            }
            // Registrar producto_vendido en telemetría.
            telemetria.registrarEvento(
                NombresEvento.PRODUCTO_VENDIDO,
                mapOf(
                    ParametrosEvento.PRODUCTO_ID to productoId,
                    "comprador_identificado" to (compradorId != null)
                )
            )
            // Si hay comprador identificado Y el puntaje es >0,
            // guardar la calificación. Si falla la calificación, el producto
            // ya quedó VENDIDO — consideramos éxito parcial con advertencia.
            if (compradorId != null && s.puntaje > 0) {
                // A blank comment is sent as null.
                val r = runCatching {
                    calificacionRepository.calificar(
                        productoId,
                        miId,
                        compradorId,
                        RolCalificador.VENDEDOR,
                        s.puntaje,
                        s.comentario.takeIf { it.isNotBlank() }
                    )
                }
                if (r.isFailure) {
                    val ex = r.exceptionOrNull()
                    telemetria.registrarErrorNoFatal(
                        ex ?: RuntimeException("calificar"),
                        "Calificacion vendedor producto=$productoId"
                    )
                    // Still EXITO because the sale is already stored; errorMensaje carries the
                    // warning that the rating was not saved.
                    _state.update {
                        it.copy(
                            paso = Paso.EXITO,
                            errorMensaje = "Producto vendido. La calificación no se guardó (reintentá más tarde desde el detalle)."
                        )
                    }
                    return@launch
                }
            }
            // A full success also clears any earlier error.
            _state.update { it.copy(paso = Paso.EXITO, errorMensaje = null) }
        }
    }
}
