/*
 * Holds a buyer's draft rating of a seller in one state flow and submits it once. setPuntaje and
 * cambiarComentario edit the draft. enviar checks puedeEnviar and the current user, then writes
 * through the repository in a coroutine, moving envio from IDLE to ENVIANDO and then EXITO or
 * ERROR. A telemetry event or a non-fatal error is logged, and traducirError turns failures into
 * user text.
 */
package gt.luisalbizures.cumbrechapin.ui.feed

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import gt.luisalbizures.cumbrechapin.domain.model.RolCalificador
import gt.luisalbizures.cumbrechapin.domain.repository.AuthRepository
import gt.luisalbizures.cumbrechapin.domain.repository.CalificacionRepository
import gt.luisalbizures.cumbrechapin.domain.repository.ParametrosEvento
import gt.luisalbizures.cumbrechapin.domain.repository.TelemetriaRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

// Calificación del vendedor desde el lado del comprador.
//
// Expone [UiState] con el puntaje elegido, el comentario opcional y el
// estado de envío. Delega la escritura en [CalificacionRepository] y
// traduce sus errores a mensajes para el usuario.

class CalificarVendedorViewModel(
   private val productoId: String,
   private val vendedorId: String,
   private val calificacionRepository: CalificacionRepository,
   private val authRepository: AuthRepository,
   private val telemetria: TelemetriaRepository,
) : ViewModel() {

   enum class EstadoEnvio { IDLE, ENVIANDO, EXITO, ERROR }

   data class UiState(
      val puntaje: Int = 0,
      val comentario: String = "",
      val envio: EstadoEnvio = EstadoEnvio.IDLE,
      val errorMensaje: String? = null,
   ) {
      /**
       * A score of zero means nothing was chosen. Sending is blocked while a request runs and
       * after success, but ERROR still allows a retry.
       */
      val puedeEnviar: Boolean
         get() = puntaje > 0 && envio != EstadoEnvio.ENVIANDO && envio != EstadoEnvio.EXITO
   }

   private val _state = MutableStateFlow(UiState())
   val state: StateFlow<UiState> = _state.asStateFlow()

   fun setPuntaje(puntaje: Int) {
      // Values are clamped, so 7 becomes 5 and -2 becomes 0, which disables sending; any shown
      // error is cleared.
      _state.update { it.copy(puntaje = puntaje.coerceIn(0, 5), errorMensaje = null) }
   }

   fun cambiarComentario(comentario: String) {
      // Text over 300 characters keeps only its first 300.
      val recortado = if (comentario.length > 300) comentario.take(300) else comentario
      _state.update { it.copy(comentario = recortado) }
   }

   fun enviar() {
      // This snapshot feeds the request, so edits made while sending don't change what is written.
      val actual = _state.value
      if (!actual.puedeEnviar) return
      // Without a user only the message is set; envio stays as it was and no request starts.
      val miId = authRepository.currentUserId()
      if (miId == null) {
         _state.update { it.copy(errorMensaje = "Sesión expirada, volvé a iniciar.") }
         return
      }
      viewModelScope.launch {
         _state.update { it.copy(envio = EstadoEnvio.ENVIANDO, errorMensaje = null) }
         val resultado = runCatching {
            // A blank or whitespace-only comment is sent as null.
            calificacionRepository.calificar(
               productoId = productoId,
               deUsuarioId = miId,
               aUsuarioId = vendedorId,
               rolCalificador = RolCalificador.COMPRADOR,
               puntaje = actual.puntaje,
               comentario = actual.comentario.ifBlank { null },
            )
         }
         resultado.onSuccess {
            _state.update { it.copy(envio = EstadoEnvio.EXITO) }
            telemetria.registrarEvento(
               nombre = "calificacion_vendedor",
               parametros = mapOf(ParametrosEvento.PRODUCTO_ID to productoId, "puntaje" to actual.puntaje),
            )
         }
         resultado.onFailure { e ->
            val mensaje = traducirError(e)
            // The score and comment stay in the state, so the user can retry directly.
            _state.update { it.copy(envio = EstadoEnvio.ERROR, errorMensaje = mensaje) }
            telemetria.registrarErrorNoFatal(e, "CalificarVendedor producto=$productoId")
         }
      }
   }

   private fun traducirError(t: Throwable): String {
      // Matching is case-insensitive and the first matching branch wins; a null message falls
      // through to the generic text.
      val msg = t.message.orEmpty().lowercase()
      return when {
         "23505" in msg || "duplicate key" in msg || "uniq_calificacion" in msg ->
            "Ya calificaste a este vendedor por esta compra."
         "no puedes calificarte" in msg -> "No podés calificarte a vos mismo."
         "unable to resolve host" in msg || "timeout" in msg ->
            "Sin conexión. Reintentá cuando tengas internet."
         else -> "No pudimos guardar la calificación. Reintentá en unos segundos."
      }
   }
}
