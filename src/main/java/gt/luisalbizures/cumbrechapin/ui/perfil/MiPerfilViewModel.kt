/*
 * Keeps a single UiState holding the loaded profile, an editable copy of its fields, and the load
 * and save flags. cargar fetches the profile and builds the copy with aCambios, and editar swaps
 * the copy. guardar sends the copy. On success it resets both profile and copy from the returned
 * row and logs a telemetry event. On failure it shows the error and reports it as non-fatal.
 */
package gt.luisalbizures.cumbrechapin.ui.perfil

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import gt.luisalbizures.cumbrechapin.domain.model.CambiosPerfil
import gt.luisalbizures.cumbrechapin.domain.model.MiPerfil
import gt.luisalbizures.cumbrechapin.domain.repository.AuthRepository
import gt.luisalbizures.cumbrechapin.domain.repository.NombresEvento
import gt.luisalbizures.cumbrechapin.domain.repository.PerfilRepository
import gt.luisalbizures.cumbrechapin.domain.repository.TelemetriaRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * ViewModel de Mi Perfil: carga la fila propia, guarda los campos editados en [cambios] y
 * muestra la fila que devuelve el servidor.
 */
class MiPerfilViewModel(
    private val perfilRepository: PerfilRepository,
    private val authRepository: AuthRepository,
    private val telemetria: TelemetriaRepository,
) : ViewModel() {

    /**
     * The default values describe the loading state: cargando is true and nothing is loaded yet.
     */
    data class UiState(
        val cargando: Boolean = true,
        val perfil: MiPerfil? = null,
        val cambios: CambiosPerfil? = null,
        val guardando: Boolean = false,
        val guardado: Boolean = false,
        val errorMensaje: String? = null,
    )

    private val _state = MutableStateFlow(UiState())
    val state: StateFlow<UiState> = _state.asStateFlow()

    init {
        cargar()
    }

    fun cargar() {
        // The session is checked before launching, so with no user the state goes straight to an
        // error and no request is made.
        val miId = authRepository.currentUserId() ?: run {
            _state.value = UiState(cargando = false, errorMensaje = "Iniciá sesión para ver tu perfil.")
            return
        }
        viewModelScope.launch {
            // A fresh UiState shows the spinner again and drops old errors and unsaved edits
            // before the request.
            _state.value = UiState()
            _state.value = runCatching { perfilRepository.obtenerMio(miId) }.fold(
                onSuccess = { perfil ->
                    if (perfil == null) UiState(cargando = false, errorMensaje = "Perfil no encontrado.")
                    else UiState(cargando = false, perfil = perfil, cambios = perfil.aCambios())
                },
                onFailure = { UiState(cargando = false, errorMensaje = it.message ?: "No se pudo cargar tu perfil.") },
            )
        }
    }

    /** Reemplaza los campos editados; el guardado se hace recién con [guardar]. */
    fun editar(cambios: CambiosPerfil) {
        // Every edit also clears the saved note and the last error.
        _state.update { it.copy(cambios = cambios, guardado = false, errorMensaje = null) }
    }

    fun guardar() {
        // There is nothing to save until a load has produced an edit copy.
        val cambios = _state.value.cambios ?: return
        val miId = authRepository.currentUserId() ?: run {
            _state.update { it.copy(errorMensaje = "Sesión expirada, volvé a iniciar.") }
            return
        }
        viewModelScope.launch {
            _state.update { it.copy(guardando = true, errorMensaje = null) }
            // cambios is the copy read before launching. On success, any edits made during the
            // save are replaced by the server's row.
            runCatching { perfilRepository.actualizarMio(miId, cambios) }
                .onSuccess { perfil ->
                    _state.update {
                        it.copy(perfil = perfil, cambios = perfil.aCambios(), guardando = false, guardado = true)
                    }
                    // The event is logged only after the state has been updated with the saved
                    // profile.
                    telemetria.registrarEvento(NombresEvento.PERFIL_ACTUALIZADO)
                }
                .onFailure { e ->
                    _state.update {
                        it.copy(guardando = false, errorMensaje = e.message ?: "No se pudo guardar tu perfil.")
                    }
                    telemetria.registrarErrorNoFatal(e, "ActualizarPerfil")
                }
        }
    }

    /**
     * Copies the six editable fields, in the order CambiosPerfil's constructor takes them, and
     * leaves reputation out.
     */
    private fun MiPerfil.aCambios() = CambiosPerfil(nombreVisible, telefono, tipo, nombreNegocio, municipio, bio)
}
