/*
 * Holds the state of a report-a-product form and sends it through the report repository. The UI
 * sets a reason and a description, observes `state`, and calls `enviar`. That call checks for a
 * signed-in user, then launches a coroutine that moves `envio` to ENVIANDO and then to EXITO or
 * ERROR. Success records a telemetry event, and a failure becomes a user message through
 * `traducirError`. Every change goes through `_state.update`, so observers receive each step as a
 * new UiState.
 */
package gt.luisalbizures.cumbrechapin.ui.detalle

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import gt.luisalbizures.cumbrechapin.domain.model.MotivoReporte
import gt.luisalbizures.cumbrechapin.domain.repository.AuthRepository
import gt.luisalbizures.cumbrechapin.domain.repository.NombresEvento
import gt.luisalbizures.cumbrechapin.domain.repository.ParametrosEvento
import gt.luisalbizures.cumbrechapin.domain.repository.ReporteRepository
import gt.luisalbizures.cumbrechapin.domain.repository.TelemetriaRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * ViewModel para reportar un producto. Un reporte duplicado vuelve como SQLSTATE 23505 /
 * "uniq_reporte"; acá solo se traduce el error a un mensaje amigable.
 */
class ReportarProductoViewModel(
    private val productoId: String,
    private val reporteRepository: ReporteRepository,
    private val authRepository: AuthRepository,
    private val telemetria: TelemetriaRepository,
) : ViewModel() {

    data class UiState(
        val motivoSeleccionado: MotivoReporte? = null,
        val descripcion: String = "",
        val envio: EstadoEnvio = EstadoEnvio.IDLE,
        val errorMensaje: String? = null,
    ) {
        /**
         * ERROR is not excluded, so after a failed send the user can retry with the same reason
         * and description.
         */
        val puedeEnviar: Boolean get() = motivoSeleccionado != null && envio != EstadoEnvio.ENVIANDO && envio != EstadoEnvio.EXITO
    }

    enum class EstadoEnvio { IDLE, ENVIANDO, EXITO, ERROR }

    private val _state = MutableStateFlow(UiState())
    val state: StateFlow<UiState> = _state.asStateFlow()

    fun seleccionarMotivo(motivo: MotivoReporte) {
        // Picking a reason also clears any earlier message, such as the sign-in notice set by
        // `enviar`.
        _state.update { it.copy(motivoSeleccionado = motivo, errorMensaje = null) }
    }

    fun cambiarDescripcion(texto: String) {
        // Limita la descripcion a 500 caracteres.
        _state.update { it.copy(descripcion = texto.take(500)) }
    }

    fun enviar() {
        // With no reason chosen, while a report is being sent or after one went through, sending
        // does nothing and leaves the state unchanged.
        if (!_state.value.puedeEnviar) return
        // `puedeEnviar` already ensures a reason is set, and this gives a non-null value to
        // capture in the coroutine.
        val motivo = _state.value.motivoSeleccionado ?: return
        val reporterId = authRepository.currentUserId()
        // Without a user only `errorMensaje` changes; `envio` keeps its value and nothing is
        // launched.
        if (reporterId == null) {
            _state.update { it.copy(errorMensaje = "Debés iniciar sesión para reportar.") }
            return
        }

        viewModelScope.launch {
            // Once ENVIANDO is set, `puedeEnviar` is false, so later `enviar` calls return early
            // until this send finishes.
            _state.update { it.copy(envio = EstadoEnvio.ENVIANDO, errorMensaje = null) }
            val resultado = runCatching {
                // The description is read when the send runs, and whitespace-only text such as "
                // " is sent as null.
                val descripcion = _state.value.descripcion.ifBlank { null }
                reporteRepository.reportar(
                    productoId = productoId,
                    reportadoPor = reporterId,
                    motivo = motivo,
                    descripcion = descripcion,
                )
            }
            if (resultado.isSuccess) {
                _state.update { it.copy(envio = EstadoEnvio.EXITO) }
                // The reason is sent lowercased, so a constant named ABC is logged as "abc".
                telemetria.registrarEvento(
                    NombresEvento.PRODUCTO_REPORTADO,
                    mapOf(ParametrosEvento.PRODUCTO_ID to productoId, ParametrosEvento.MOTIVO to motivo.name.lowercase()),
                )
            }
            resultado.onFailure { err ->
                val mensaje = traducirError(err)
                _state.update { it.copy(envio = EstadoEnvio.ERROR, errorMensaje = mensaje) }
                // El caso "ya reportaste" es una regla de negocio, no un bug - solo loggeamos
                // los errores reales inesperados.
                if (!mensaje.startsWith("Ya reportaste") && !mensaje.startsWith("No podés")) {
                    // Which errors are logged depends on the prefixes of the texts returned by
                    // `traducirError`, so changing those texts changes this filter.
                    telemetria.registrarErrorNoFatal(err, "ReportarProducto producto=$productoId")
                }
            }
        }
    }

    /**
     * Convierte el error crudo en un mensaje amigable, comparando el texto en minusculas.
     */
    private fun traducirError(t: Throwable): String {
        // A null message becomes empty and falls to the generic text. The checks run in order, so
        // "duplicate key … timeout" maps to the already-reported message.
        val texto = (t.message ?: "").lowercase()
        return when {
            "23505" in texto || "duplicate key" in texto || "uniq_reporte" in texto ->
                "Ya reportaste este producto antes. Gracias por tu colaboración."
            "no puedes reportar tu propio producto" in texto ->
                "No podés reportar tu propio producto."
            "unable to resolve host" in texto || "timeout" in texto ->
                "Sin conexión. Reintentá cuando tengas internet."
            else -> "No pudimos enviar tu reporte. Reintentá en unos segundos."
        }
    }
}
