package gt.luisalbizures.cumbrechapin.ui.auth

import android.content.Context
import androidx.credentials.exceptions.GetCredentialCancellationException
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import gt.luisalbizures.cumbrechapin.domain.repository.AuthRepository
import gt.luisalbizures.cumbrechapin.domain.repository.NombresEvento
import gt.luisalbizures.cumbrechapin.domain.repository.ParametrosEvento
import gt.luisalbizures.cumbrechapin.domain.repository.TelemetriaRepository
import io.github.jan.supabase.auth.status.SessionStatus
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * ViewModel for Google Sign-In with Supabase Auth.
 *
 * Expone:
 * - [sessionStatus] — estado de sesión Supabase para que la UI reaccione en tiempo real
 * - [loginState] — estado del proceso de login (Idle / Loading / Error)
 */
class AuthViewModel(
    private val authRepository: AuthRepository,
    private val telemetria: TelemetriaRepository
) : ViewModel() {

    sealed interface LoginUiState {
        data object Idle : LoginUiState
        data object Loading : LoginUiState
        data class Error(val mensaje: String) : LoginUiState
    }

    private val _loginState = MutableStateFlow<LoginUiState>(LoginUiState.Idle)
    val loginState: StateFlow<LoginUiState> = _loginState.asStateFlow()

    /** Estado de sesión Supabase — disponible de inmediato, no requiere login primero. */
    val sessionStatus: StateFlow<SessionStatus> = authRepository.sessionStatus
        .onEach { status ->
            when (status) {
                is SessionStatus.Authenticated  -> telemetria.identificarUsuario(authRepository.currentUserId())
                is SessionStatus.NotAuthenticated -> telemetria.identificarUsuario(null)
                else -> Unit
            }
        }
        .stateIn(viewModelScope, SharingStarted.Eagerly, SessionStatus.Initializing)

    /**
     * Inicia el flujo de Google Sign-In.
     */
    fun signInWithGoogle(context: Context) {
        // Loading is set inside the coroutine, so a second tap before it runs can start another
        // sign-in.
        viewModelScope.launch {
            _loginState.value = LoginUiState.Loading
            telemetria.registrarEvento(NombresEvento.LOGIN_INICIADO)
            authRepository.signInWithGoogle(context)
                .onSuccess {
                    _loginState.value = LoginUiState.Idle
                    telemetria.registrarEvento(NombresEvento.LOGIN_EXITOSO)
                }
                .onFailure { error ->
                    // El usuario canceló el bottom sheet — no es un error real
                    val mensaje = if (error is GetCredentialCancellationException) {
                        null // sin mensaje de error — fue cancelado intencionalmente
                    } else {
                        error.message ?: "Error desconocido al iniciar sesión."
                    }
                    _loginState.value = if (mensaje != null) {
                        LoginUiState.Error(mensaje)
                    } else {
                        LoginUiState.Idle
                    }
                    if (mensaje != null) {
                        telemetria.registrarEvento(
                            NombresEvento.LOGIN_FALLIDO,
                            mapOf(ParametrosEvento.ERROR_MENSAJE to mensaje.take(100))
                        )
                        telemetria.registrarErrorNoFatal(error, "signInWithGoogle")
                    }
                }
        }
    }

    fun signOut(context: Context) {
        viewModelScope.launch {
            authRepository.signOut(context)
            telemetria.registrarEvento(NombresEvento.SESION_CERRADA)
            // The telemetry user is cleared after signOut returns, even though the sessionStatus
            // collector may also clear it on NotAuthenticated.
            telemetria.identificarUsuario(null)
        }
    }

    /** Limpia el estado de error para que el usuario pueda reintentar. */
    fun clearError() {
        // Only an Error is reset, so calling this during Loading does not hide a sign-in that is
        // still running.
        if (_loginState.value is LoginUiState.Error) _loginState.value = LoginUiState.Idle
    }
}
