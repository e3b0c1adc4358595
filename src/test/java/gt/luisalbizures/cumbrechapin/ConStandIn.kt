package gt.luisalbizures.cumbrechapin

import android.app.Application
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import gt.luisalbizures.cumbrechapin.domain.repository.AuthRepository
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.auth.auth
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.shadows.ShadowServiceManager

/**
 * Base of the tests: the app's own Application has started Koin with appModule, whose Supabase
 * client talks to the stand-in (stubs/start.sh). Each test starts signed out.
 */
abstract class ConStandIn {
    val app: Application get() = ApplicationProvider.getApplicationContext()
    val koin get() = GlobalContext.get()
    inline fun <reified T : Any> get(): T = koin.get()

    @Before
    fun sinSesion() = runBlocking {
        // A device without the system credential service: Credential Manager then takes the
        // manifest's provider, the Google sign-in stand-in.
        ShadowServiceManager.setServiceAvailability(Context.CREDENTIAL_SERVICE, false)
        val auth = get<SupabaseClient>().auth
        auth.awaitInitialization()
        auth.clearSession()
    }

    @After
    fun pararKoin() = stopKoin()

    /** Signs in through the app's own AuthRepository as the stand-in's Google account [email]. */
    fun iniciarSesion(email: String, nombre: String = email.substringBefore('@')): String = runBlocking {
        System.setProperty("cumbrechapin.google.email", email)
        System.setProperty("cumbrechapin.google.nombre", nombre)
        get<AuthRepository>().signInWithGoogle(app).getOrThrow()
        get<AuthRepository>().currentUserId()!!
    }

    companion object {
        private var n = System.nanoTime()
        /** A text no other test or run has used. */
        fun unico(base: String) = "$base ${++n}"
    }
}
