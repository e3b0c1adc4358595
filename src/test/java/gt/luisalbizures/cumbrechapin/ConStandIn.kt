package gt.luisalbizures.cumbrechapin

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ActivityScenario
import coil.Coil
import androidx.test.core.app.ApplicationProvider
import gt.luisalbizures.cumbrechapin.domain.repository.AuthRepository
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.auth.auth
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowServiceManager
import java.time.Duration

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
        redValidada(true)
        val auth = get<SupabaseClient>().auth
        auth.awaitInitialization()
        auth.clearSession()
    }

    /** The active network has internet, validated or not (the app reads the latter as offline). */
    fun redValidada(validada: Boolean) {
        val cm = app.getSystemService(ConnectivityManager::class.java)!!
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        if (validada) shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
    }

    /** Each test has its own Application: Koin and Coil's image loader start anew with it. */
    @After
    fun pararKoin() {
        escenarios.forEach { it.close() }
        stopKoin()
        Coil.reset()
    }

    /** Signs in through the app's own AuthRepository as the stand-in's Google account [email]. */
    fun iniciarSesion(email: String, nombre: String = email.substringBefore('@')): String = runBlocking {
        System.setProperty("cumbrechapin.google.email", email)
        System.setProperty("cumbrechapin.google.nombre", nombre)
        get<AuthRepository>().signInWithGoogle(app).getOrThrow()
        get<AuthRepository>().currentUserId()!!
    }

    /** Runs the main looper, in simulated and real time, until [cond] holds (15 s at most). */
    fun esperar(rule: ComposeTestRule? = null, cond: () -> Boolean) {
        val fin = System.currentTimeMillis() + 15_000
        while (!cond()) {
            check(System.currentTimeMillis() < fin) {
                "timed out; on screen: " + rule?.onAllNodes(hasText("", substring = true))?.fetchSemanticsNodes()
                    ?.map { it.config.getOrNull(SemanticsProperties.Text) }
            }
            rule?.mainClock?.advanceTimeBy(100)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
    }

    fun ComposeTestRule.hay(texto: String, sub: Boolean = false) =
        onAllNodesWithText(texto, substring = sub).fetchSemanticsNodes().isNotEmpty()

    fun ComposeTestRule.esperarTexto(texto: String, sub: Boolean = false) = esperar(this) { hay(texto, sub) }

    fun ComposeTestRule.hayIcono(descripcion: String) =
        onAllNodesWithContentDescription(descripcion).fetchSemanticsNodes().isNotEmpty()

    /** A clickable list row showing [titulo] (not the search field holding the same text). */
    fun fila(titulo: String) = hasText(titulo) and hasClickAction() and !hasSetTextAction()

    fun ComposeTestRule.abrirFila(titulo: String) {
        esperar(this) { onAllNodes(fila(titulo)).fetchSemanticsNodes().isNotEmpty() }
        onNode(fila(titulo)).performClick()
    }

    private val escenarios = mutableListOf<ActivityScenario<*>>()

    /** Launches MainActivity; it is closed after the test, so no screen of it outlives the test. */
    fun lanzarApp(): ActivityScenario<MainActivity> = ActivityScenario.launch(MainActivity::class.java).also { escenarios += it }

    companion object {
        private var n = System.nanoTime()
        /** A text no other test or run has used. */
        fun unico(base: String) = "$base ${++n}"
    }
}
