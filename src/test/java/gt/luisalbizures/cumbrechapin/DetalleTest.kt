/*
 * Covers the product detail screen through the real UI. `publicado` signs in as a seller, fills
 * the seller profile, creates a product with two uploaded photos, then signs in as another user.
 * `abrir` reaches the product by typing its title in the feed search and waits for its price line.
 * The tests check the shown fields and a favorite round trip, the WhatsApp and share intents, a
 * report accepted once and refused the second time, and the error and retry when the product row
 * vanishes between listing and opening.
 */
package gt.luisalbizures.cumbrechapin

import android.content.Intent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import gt.luisalbizures.cumbrechapin.domain.model.CambiosPerfil
import gt.luisalbizures.cumbrechapin.domain.model.EstadoProducto
import gt.luisalbizures.cumbrechapin.domain.model.NuevaImagenProducto
import gt.luisalbizures.cumbrechapin.domain.model.NuevoProducto
import gt.luisalbizures.cumbrechapin.domain.model.Producto
import gt.luisalbizures.cumbrechapin.domain.model.TipoPerfil
import gt.luisalbizures.cumbrechapin.domain.repository.AuthRepository
import gt.luisalbizures.cumbrechapin.domain.repository.ImagenProductoRepository
import gt.luisalbizures.cumbrechapin.domain.repository.PerfilRepository
import gt.luisalbizures.cumbrechapin.domain.repository.ProductoRepository
import gt.luisalbizures.cumbrechapin.domain.repository.StorageRepository
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.postgrest.from
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DetalleTest : ConStandIn() {
    /**
     * The rule is empty because the activity is launched by `lanzarApp`, which also closes it
     * after the test.
     */
    @get:Rule val rule = createEmptyComposeRule()

    /**
     * A unique seller name so the text is matched only on this product's detail.
     */
    private val vendedorNombre = unico("Marta Volcanes")

    /** A seller's product with two photos; the test then signs in as a visitor. */
    private fun publicado(): Producto = runBlocking {
        val vendedor = iniciarSesion(unico("marta").replace(' ', '-') + "@cumbre.test", vendedorNombre)
        // The phone here is what the WhatsApp test later expects in the link, with the dash
        // removed.
        get<PerfilRepository>().actualizarMio(vendedor, CambiosPerfil(vendedorNombre, "5555-1234", TipoPerfil.MICROEMPRESA, "Volcanes Gear", "Antigua", null))
        // Category 5 is what the detail test expects to show as "Categoría: Escalada".
        val p = get<ProductoRepository>().crear(NuevoProducto(
            vendedor, 5, unico("Arnés Petzl"), descripcion = "Poco uso", marca = "Petzl", estado = EstadoProducto.COMO_NUEVO,
            precioQuetzales = 725.0, precioNegociable = true,
        ))
        // Orders 0 and 1 give the two images that the detail labels "Imagen 1 de 2" and "Imagen 2
        // de 2".
        for (i in 0..1) {
            val path = get<StorageRepository>().subirImagenProducto(vendedor, p.id, i, byteArrayOf(i.toByte())).getOrThrow()
            get<ImagenProductoRepository>().crear(NuevaImagenProducto(p.id, path, i))
        }
        // The product is then viewed by a different signed-in user than its seller.
        get<AuthRepository>().signOut(app)
        iniciarSesion(unico("visita").replace(' ', '-') + "@cumbre.test")
        p
    }

    /**
     * Waiting for the price line with the negotiable tag is the sign that the detail has loaded.
     */
    private fun abrir(p: Producto) {
        rule.esperarTexto("Buscar equipo")
        rule.onNodeWithText("Buscar equipo").performTextInput(p.titulo)
        rule.abrirFila(p.titulo)
        rule.esperarTexto("Q725.00 (negociable)")
    }

    @Test
    fun detalleMuestraElProductoYElFavoritoVaAMisFavoritos() {
        val p = publicado()
        lanzarApp()
        abrir(p)
        listOf("Como nuevo", "Categoría: Escalada", "Poco uso", "Marca: Petzl", vendedorNombre, "Microempresa", "Volcanes Gear", "Antigua")
            .forEach { rule.onNodeWithText(it).assertExists() }
        esperar(rule) { rule.hayIcono("Imagen 1 de 2") && rule.hayIcono("Imagen 2 de 2") }

        // Favoriting flips the button's description, and the product then opens from the favorites
        // list with the favorite already set.
        rule.onNodeWithContentDescription("Agregar a favoritos").performClick()
        esperar(rule) { rule.hayIcono("Quitar de favoritos") }
        rule.onNodeWithContentDescription("Volver").performClick()
        rule.onNodeWithContentDescription("Mis favoritos").performClick()
        rule.abrirFila(p.titulo)
        esperar(rule) { rule.hayIcono("Quitar de favoritos") }
        rule.onNodeWithContentDescription("Quitar de favoritos").performClick()
        esperar(rule) { rule.hayIcono("Agregar a favoritos") }
        // Two backs return from the detail and from the favorites list to the feed, so reopening
        // favorites reloads it and shows the empty message.
        rule.onNodeWithContentDescription("Volver").performClick()
        rule.onNodeWithContentDescription("Volver").performClick()
        rule.onNodeWithContentDescription("Mis favoritos").performClick()
        rule.esperarTexto("Todavía no tenés favoritos.")
    }

    @Test
    fun whatsappYCompartirAbrenSusIntents() {
        val p = publicado()
        lanzarApp()
        abrir(p)
        rule.onNodeWithText("Contactar por WhatsApp").performClick()
        // Robolectric records started activities, so the click is checked through the intent it
        // sent, not a real app.
        val chat = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, chat.action)
        assertTrue(chat.dataString!!.startsWith("https://wa.me/55551234?text="))
        rule.onNodeWithContentDescription("Compartir").performClick()
        val selector = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, selector.action)
        // The single-argument `getParcelableExtra` is deprecated on newer APIs, hence the
        // suppression.
        @Suppress("DEPRECATION")
        val texto = selector.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
        // The shared text is title, price line and a link built from the product id, separated by
        // newlines.
        assertEquals("${p.titulo}\nQ725.00 (negociable)\nVer en CumbreChapin: https://avisos.example/p/${p.id}", texto)
    }

    @Test
    fun reportarUnaVezYLaSegundaSeRechaza() {
        val p = publicado()
        lanzarApp()
        // The first round opens the row from the feed. The second first goes back from the detail,
        // then files the same report again and expects the refusal.
        repeat(2) { vez ->
            if (vez == 1) rule.onNodeWithContentDescription("Volver").performClick()
            rule.abrirFila(p.titulo)
            rule.esperarTexto("Reportar")
            rule.onNodeWithText("Reportar").performClick()
            rule.esperarTexto("Posible estafa")
            rule.onNodeWithText("Posible estafa").performClick()
            rule.onNodeWithText("Enviar reporte").performClick()
            if (vez == 0) rule.esperarTexto("Gracias, recibimos tu reporte.")
            else rule.esperarTexto("Ya reportaste este producto antes", sub = true)
            if (vez == 0) rule.onNodeWithText("Gracias, recibimos tu reporte.").performClick()
        }
    }

    @Test
    fun productoInexistenteMuestraErrorYReintentarRecarga() {
        val p = publicado()
        // Direct access to the `productos` table, which lets the test delete and restore the row
        // behind the app's back.
        val productos = get<SupabaseClient>().from("productos")
        lanzarApp()
        rule.esperarTexto("Buscar equipo")
        rule.onNodeWithText("Buscar equipo").performTextInput(p.titulo)
        // The row must already be listed before the delete, so opening it requests a product that
        // no longer exists.
        esperar(rule) { rule.onAllNodes(fila(p.titulo)).fetchSemanticsNodes().isNotEmpty() }
        runBlocking { productos.delete { filter { eq("id", p.id) } } }
        rule.abrirFila(p.titulo)
        rule.esperarTexto("Producto no encontrado")
        // Reinserting the same object restores the row with the same id, so "Reintentar" can load
        // it.
        runBlocking { productos.insert(p) }
        rule.onNodeWithText("Reintentar").performClick()
        rule.esperarTexto("Q725.00 (negociable)")
    }
}
