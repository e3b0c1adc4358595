/*
 * Signs a user in to Supabase with a Google ID token obtained through Android's Credential
 * Manager, and also exposes the SDK's session stream and current user id and signs out.
 * signInWithGoogle creates a random nonce and sends only its SHA-256 hex hash to Google. It then
 * hands the returned token and the plain nonce to Supabase, which checks one against the other.
 * Sign-in and sign-out report failures as a Result instead of throwing. The Supabase client holds
 * the session that currentUserId reads.
 */
package gt.luisalbizures.cumbrechapin.data.repository

import android.content.Context
import android.util.Log

import androidx.credentials.ClearCredentialStateRequest
import androidx.credentials.CredentialManager
import androidx.credentials.CustomCredential
import androidx.credentials.GetCredentialRequest
import androidx.credentials.exceptions.GetCredentialException

import com.google.android.libraries.identity.googleid.GetGoogleIdOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import com.google.android.libraries.identity.googleid.GoogleIdTokenParsingException

import gt.luisalbizures.cumbrechapin.domain.repository.AuthRepository

import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.auth.providers.Google
import io.github.jan.supabase.auth.providers.builtin.IDToken
import io.github.jan.supabase.auth.status.SessionStatus

import java.security.MessageDigest
import java.util.UUID

import kotlinx.coroutines.flow.Flow

/**
 * Implementación de [AuthRepository] usando `signInWith(IDToken)`
 * de supabase-kt.
 *
 * Flujo:
 *  1. Genera un nonce + su hash SHA-256
 *  2. Pide credencial al Credential Manager con el nonce hasheado
 *  3. Extrae el idToken (JWT) del GoogleIdTokenCredential
 *  4. Lo entrega a Supabase Auth con el provider Google + nonce plano
 */
class AuthRepositoryImpl(
    private val supabase: SupabaseClient
) : AuthRepository {

    /**
     * Re-exposición del Flow de `sessionStatus` del SDK.
     */
    override val sessionStatus: Flow<SessionStatus> get() = supabase.auth.sessionStatus

    /**
     * Returns null while no session is loaded, for example before sign-in or after signOut.
     */
    override fun currentUserId(): String? = supabase.auth.currentUserOrNull()?.id

    /**
     * runCatching turns every exception below, including a user cancelling the picker, into
     * Result.failure.
     */
    override suspend fun signInWithGoogle(activityContext: Context): Result<Unit> = runCatching {
        // A new random nonce is made on each attempt, and only its hash is sent to Google.
        val rawNonce = UUID.randomUUID().toString()
        val hashedNonce = sha256(rawNonce)

        // Filtering off offers every Google account on the device, not only ones that already
        // authorized the app. Auto-select off always shows the account picker, even when only one
        // account fits.
        val googleIdOption = GetGoogleIdOption.Builder()
            .setServerClientId("YOUR_GOOGLE_WEB_CLIENT_ID.apps.googleusercontent.com")
            .setFilterByAuthorizedAccounts(false)
            .setNonce(hashedNonce)
            .setAutoSelectEnabled(false)
            .build()

        val request = GetCredentialRequest.Builder()
            .addCredentialOption(googleIdOption)
            .build()

        val credentialManager = CredentialManager.create(activityContext)
        // A cancelled request or a missing credential arrives as GetCredentialException. It is
        // logged by class name and rethrown, so the Result carries the original exception.
        val result = try {
            credentialManager.getCredential(request = request, context = activityContext)
        } catch (e: GetCredentialException) {
            Log.w(TAG, "Credential Manager rechazó/canceló: ${e::class.java.simpleName} - ${e.message}")
            throw e
        }
        val credential = result.credential

        // Any other credential type, such as a password, fails here with IllegalStateException
        // from error.
        if (credential !is CustomCredential || credential.type != GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL) {
            error("Credencial recibida no es un Google ID Token (tipo=${credential.type}).")
        }

        val googleIdTokenCredential = try {
            // Parses the credential's data Bundle into a token object. A malformed Bundle is
            // rethrown as IllegalStateException.
            GoogleIdTokenCredential.createFrom(credential.data)
        } catch (e: GoogleIdTokenParsingException) {
            error("ID token de Google inválido: ${e.message}")
        }

        // Supabase recibe el nonce plano; Google firmó su hash en el token.
        supabase.auth.signInWith(IDToken) {
            idToken = googleIdTokenCredential.idToken
            provider = Google
            nonce = rawNonce
        }

        // The logged id comes from the session that signInWith just stored.
        Log.i(TAG, "Sign-in con Google exitoso (userId=${supabase.auth.currentUserOrNull()?.id})")
    }

    /**
     * Supabase sign-out runs first. If it throws, the local credential state is left as it is and
     * the failure is returned.
     */
    override suspend fun signOut(activityContext: Context): Result<Unit> = runCatching {
        supabase.auth.signOut()
        // A failure to clear the Credential Manager state is only logged, so signOut still
        // succeeds once Supabase has ended the session.
        try {
            val credentialManager = CredentialManager.create(activityContext)
            credentialManager.clearCredentialState(ClearCredentialStateRequest())
        } catch (e: Exception) {
            Log.w(TAG, "No se pudo limpiar credencial local: ${e.message}")
        }
        Unit
    }

    private fun sha256(input: String): String {
        // Each byte is formatted as two lowercase hex digits, so the result is always 64
        // characters long. For example, byte 0x0a becomes "0a".
        val bytes = MessageDigest.getInstance("SHA-256").digest(input.toByteArray())
        return bytes.joinToString("") { "%02x".format(it) }
    }

    companion object {
        private const val TAG = "AuthRepositoryImpl"
    }
}
