/*
 * Hosts the whole Compose UI in one activity: onCreate wraps Navegacion in a Material theme, and
 * Navegacion builds a NavHost of string routes that starts at "feed". Screens never hold the
 * controller. They get lambdas that navigate or pop, and routes with arguments carry a product id
 * or a volcano number in the path or query. A destination listener, attached for the life of the
 * controller, reports each destination change to TelemetriaRepository.
 */
package gt.luisalbizures.cumbrechapin

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.navigation.NavController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import gt.luisalbizures.cumbrechapin.domain.repository.TelemetriaRepository
import gt.luisalbizures.cumbrechapin.ui.atlas.AtlasVolcanicoPantalla
import gt.luisalbizures.cumbrechapin.ui.atlas.VolcanDetallePantalla
import gt.luisalbizures.cumbrechapin.ui.detalle.DetallePantalla
import gt.luisalbizures.cumbrechapin.ui.favoritos.MisFavoritosPantalla
import gt.luisalbizures.cumbrechapin.ui.feed.FeedPantalla
import gt.luisalbizures.cumbrechapin.ui.mispublicaciones.MisPublicacionesPantalla
import gt.luisalbizures.cumbrechapin.ui.perfil.MiPerfilPantalla
import gt.luisalbizures.cumbrechapin.ui.publicar.PublicarProductoPantalla
import org.koin.compose.koinInject

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent { MaterialTheme { Navegacion() } }
    }
}

/** Una ruta por pantalla; cada pantalla mostrada se registra en telemetría por su ruta. */
@Composable
private fun Navegacion(telemetria: TelemetriaRepository = koinInject()) {
    val nav = rememberNavController()
    // Keyed on nav, so if the controller instance changes, the old listener is removed before one
    // is added to the new controller.
    DisposableEffect(nav) {
        // route is the pattern, not the filled-in path, so opening product abc logs
        // "detalle/{productoId}" rather than "detalle/abc". Destinations without a route are
        // skipped.
        val registrar = NavController.OnDestinationChangedListener { _, destino, _ ->
            destino.route?.let(telemetria::registrarPantalla)
        }
        nav.addOnDestinationChangedListener(registrar)
        onDispose { nav.removeOnDestinationChangedListener(registrar) }
    }
    val volver: () -> Unit = { nav.popBackStack() }
    // Shared by the feed, favorites and my-publications screens, so all three open the same
    // detalle/{productoId} destination.
    val abrirProducto: (String) -> Unit = { nav.navigate("detalle/$it") }
    NavHost(nav, startDestination = "feed") {
        composable("feed") { FeedPantalla(onAbrirProducto = abrirProducto, onNavegar = { nav.navigate(it) }) }
        composable("detalle/{productoId}") {
            DetallePantalla(it.arguments?.getString("productoId").orEmpty(), onVolver = volver)
        }
        composable("favoritos") { MisFavoritosPantalla(onAbrirProducto = abrirProducto, onVolver = volver) }
        composable("mis-publicaciones") {
            MisPublicacionesPantalla(
                onAbrirProducto = abrirProducto,
                onEditar = { id -> nav.navigate("publicar?productoId=$id") },
                onVolver = volver,
            )
        }
        // The query argument defaults to an empty string, so navigate("publicar") from the feed
        // still matches this route and the screen gets an empty id, while onEditar passes a real
        // one.
        composable("publicar?productoId={productoId}", listOf(navArgument("productoId") { defaultValue = "" })) {
            PublicarProductoPantalla(it.arguments?.getString("productoId").orEmpty(), onVolver = volver)
        }
        composable("perfil") { MiPerfilPantalla(onVolver = volver) }
        composable("atlas-volcanico") { AtlasVolcanicoPantalla(onAbrirVolcan = { n -> nav.navigate("volcan/$n") }, onVolver = volver) }
        composable("volcan/{numero}", listOf(navArgument("numero") { type = NavType.IntType })) {
            // getInt yields 0 for an absent key; the ?: 1 applies only when there is no arguments
            // bundle at all.
            VolcanDetallePantalla(it.arguments?.getInt("numero") ?: 1, onVolver = volver)
        }
    }
}
