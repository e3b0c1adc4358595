// Stand-in for Google sign-in through Play services (no account picker can run here): a credential
// provider that Credential Manager finds through the manifest, as it finds Play services' own. It
// answers a GetGoogleIdOption with a GoogleIdTokenCredential for a local account, chosen by the
// settings cumbrechapin.google.email and cumbrechapin.google.nombre, carrying the request's nonce.
// The token is unsigned: the Supabase stand-in checks its nonce, not Google's signature.
package standin.google

import android.content.Context
import android.os.CancellationSignal
import android.util.Base64
import androidx.credentials.ClearCredentialStateRequest
import androidx.credentials.CreateCredentialRequest
import androidx.credentials.CreateCredentialResponse
import androidx.credentials.CredentialManagerCallback
import androidx.credentials.CredentialProvider
import androidx.credentials.GetCredentialRequest
import androidx.credentials.GetCredentialResponse
import androidx.credentials.exceptions.ClearCredentialException
import androidx.credentials.exceptions.CreateCredentialException
import androidx.credentials.exceptions.CreateCredentialUnsupportedException
import androidx.credentials.exceptions.GetCredentialException
import androidx.credentials.exceptions.NoCredentialException
import com.google.android.libraries.identity.googleid.GetGoogleIdOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import java.util.concurrent.Executor
import org.json.JSONObject

class GoogleSignInStandIn(@Suppress("UNUSED_PARAMETER") context: Context) : CredentialProvider {
    override fun isAvailableOnDevice() = true

    override fun onGetCredential(
        context: Context,
        request: GetCredentialRequest,
        cancellationSignal: CancellationSignal?,
        executor: Executor,
        callback: CredentialManagerCallback<GetCredentialResponse, GetCredentialException>,
    ) {
        val option = request.credentialOptions.filterIsInstance<GetGoogleIdOption>().firstOrNull()
        if (option == null) {
            executor.execute { callback.onError(NoCredentialException("Only Google ID token requests are served.")) }
            return
        }
        val email = System.getProperty("cumbrechapin.google.email", "andinista@cumbre.test")
        val nombre = System.getProperty("cumbrechapin.google.nombre", email.substringBefore('@'))
        val claims = JSONObject()
            .put("iss", "https://accounts.google.com").put("aud", option.serverClientId)
            .put("sub", email).put("email", email).put("name", nombre).put("nonce", option.nonce)
            .put("exp", System.currentTimeMillis() / 1000 + 3600)
        val flags = Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP
        val token = listOf("""{"alg":"none","typ":"JWT"}""", claims.toString())
            .joinToString(".", postfix = ".") { Base64.encodeToString(it.toByteArray(), flags) }
        val credential = GoogleIdTokenCredential.Builder().setId(email).setIdToken(token).setDisplayName(nombre).build()
        executor.execute { callback.onResult(GetCredentialResponse(credential)) }
    }

    /**
     * Every create request fails as unsupported here, whereas Play services' provider can save
     * passwords and passkeys.
     */
    override fun onCreateCredential(
        context: Context,
        request: CreateCredentialRequest,
        cancellationSignal: CancellationSignal?,
        executor: Executor,
        callback: CredentialManagerCallback<CreateCredentialResponse, CreateCredentialException>,
    ) = executor.execute { callback.onError(CreateCredentialUnsupportedException()) }

    override fun onClearCredential(
        request: ClearCredentialStateRequest,
        cancellationSignal: CancellationSignal?,
        executor: Executor,
        callback: CredentialManagerCallback<Void?, ClearCredentialException>,
    ) = executor.execute { callback.onResult(null) }
}
