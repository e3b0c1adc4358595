/*
 * Drives the feed screen over products created through the repository by a shared seller account.
 * The first test checks that the feed lists the active products with formatted prices, narrows
 * them by search text, restores them with "Limpiar" and filters them by a category chip. The
 * second marks a product sold to a buyer, signs that buyer in from the feed, checks the analytics
 * log lines, then rates the seller from the pending-purchase row and confirms the rating was
 * stored.
 */
package gt.luisalbizures.cumbrechapin

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import gt.luisalbizures.cumbrechapin.domain.model.EstadoProducto
import gt.luisalbizures.cumbrechapin.domain.model.NuevoProducto
import gt.luisalbizures.cumbrechapin.domain.repository.AuthRepository
import gt.luisalbizures.cumbrechapin.domain.repository.CalificacionRepository
import gt.luisalbizures.cumbrechapin.domain.repository.ProductoRepository
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class FeedTest : ConStandIn() {
    @get:Rule val rule = createEmptyComposeRule()

    /**
     * Every call signs in as the same seller account, replacing whatever session was active.
     */
    private fun publicar(titulo: String, categoria: Int, precio: Double) = runBlocking {
        val vendedor = iniciarSesion("tienda@cumbre.test", "Tienda Altiplano")
        get<ProductoRepository>().crear(NuevoProducto(vendedor, categoria, titulo, estado = EstadoProducto.NUEVO, precioQuetzales = precio))
    }

    @Test
    fun listaBuscaYFiltraLosProductosActivos() {
        val base = unico("Crampones")
        // A random four-digit price makes the formatted price text unique to this run.
        val quetzales = (1000..9999).random()
        publicar("$base Grivel", 5, quetzales + 0.5)
        publicar("$base Petzl", 2, 80.0)
        runBlocking { get<AuthRepository>().signOut(app) }
        lanzarApp()
        rule.esperarTexto("$base Petzl")
        rule.onNodeWithText("$base Grivel").assertExists()
        // The price is checked using the default locale's grouping; for 4321 under comma grouping
        // that is "Q4,321.50".
        assertTrue(rule.hay("Q%,d.50".format(quetzales)))

        // A partial title is enough to keep the Grivel product and drop the Petzl one.
        rule.onNodeWithText("Buscar equipo").performTextInput("$base Gri")
        esperar(rule) { !rule.hay("$base Petzl") && rule.hay("$base Grivel") }
        rule.onNodeWithContentDescription("Limpiar").performClick()
        rule.esperarTexto("$base Petzl")

        // The Petzl product, created in category 2, is the one that stays after this category
        // filter.
        rule.onNodeWithText("Calzado").performClick()
        esperar(rule) { !rule.hay("$base Grivel") && rule.hay("$base Petzl") }
    }

    @Test
    fun compradorIniciaSesionYCalificaLaCompraPendiente() {
        val titulo = unico("Carpa MSR")
        val email = unico("comprador").replace(' ', '-') + "@cumbre.test"
        // The buyer signs in first only to get an id; `publicar` then switches to the seller.
        val comprador = iniciarSesion(email, "Carlos Comprador")
        val producto = publicar(titulo, 3, 2500.0)
        runBlocking {
            get<ProductoRepository>().marcarVendidoConComprador(producto.id, comprador)
            get<AuthRepository>().signOut(app)
        }
        // The property picks which account the UI sign-in below uses.
        System.setProperty("cumbrechapin.google.email", email)
        lanzarApp()
        rule.esperarTexto("Buscar equipo")
        rule.onNodeWithContentDescription("Iniciar sesión").performClick()
        esperar(rule) { rule.hayIcono("Cerrar sesión") }
        // Telemetry reaches the Firebase stand-in: the screen, the sign-in event and the user id.
        val analytics = ShadowLog.getLogsForTag("FirebaseAnalytics").map { it.msg }
        assertTrue(analytics.any { it.startsWith("event=screen_view") && "screen_name=feed" in it })
        assertTrue("event=login_exitoso {}" in analytics && "userId=$comprador" in analytics)
        // After sign-in the feed shows the sold product as a purchase still to be rated.
        rule.esperarTexto("$titulo · vendido por Tienda Altiplano")

        rule.onNodeWithText("Calificar").performClick()
        rule.esperarTexto("Calificá al vendedor")
        rule.onNodeWithContentDescription("5 estrellas").performClick()
        rule.onNodeWithText("Enviar calificación").performClick()
        // Once the rating is sent, the pending row disappears, and the repository confirms the
        // rating exists.
        esperar(rule) { !rule.hay("vendido por", sub = true) }
        assertTrue(runBlocking {
            get<CalificacionRepository>().yaCalifique(producto.id, comprador, producto.vendedorId)
        })
    }
}
