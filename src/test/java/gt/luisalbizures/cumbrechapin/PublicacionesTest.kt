/*
 * Tests the seller's own listings end to end: publishing with photos through the system picker,
 * retrying after a failed upload, replacing a photo, editing fields, pausing, resuming and
 * deleting, and marking a sale with or without a buyer. UI steps use Compose test finders on the
 * launched app. Setup and final checks call repositories from the Koin graph directly inside
 * runBlocking. Photos are real JPEG bytes made with Bitmap, so uploaded files can be fetched back
 * by public URL and their size checked.
 */
package gt.luisalbizures.cumbrechapin

import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import gt.luisalbizures.cumbrechapin.domain.model.EstadoProducto
import gt.luisalbizures.cumbrechapin.domain.model.EstadoPublicacion
import gt.luisalbizures.cumbrechapin.domain.model.NuevaImagenProducto
import gt.luisalbizures.cumbrechapin.domain.model.NuevoProducto
import gt.luisalbizures.cumbrechapin.domain.model.Producto
import gt.luisalbizures.cumbrechapin.domain.model.RolCalificador
import gt.luisalbizures.cumbrechapin.domain.repository.AuthRepository
import gt.luisalbizures.cumbrechapin.domain.repository.CalificacionRepository
import gt.luisalbizures.cumbrechapin.domain.repository.ImagenProductoRepository
import gt.luisalbizures.cumbrechapin.domain.repository.ProductoRepository
import gt.luisalbizures.cumbrechapin.domain.repository.StorageRepository
import gt.luisalbizures.cumbrechapin.ui.publicar.PublicarProductoViewModel
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.net.URL
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PublicacionesTest : ConStandIn() {
    @get:Rule val rule = createEmptyComposeRule()

    /**
     * A getter, so every access resolves the repository from the Koin graph active at that moment.
     */
    private val productos get() = get<ProductoRepository>()

    /**
     * Substring matching finds a field even when its label holds more than the given words.
     */
    private fun campo(etiqueta: String) = rule.onNode(hasSetTextAction() and hasText(etiqueta, substring = true))

    /**
     * Signs in a fresh seller and creates a negotiable product in category 2 with brand "Camp".
     * Returns the created Producto, whose values the edit test later changes.
     */
    private fun vendedorConProducto(): Producto = runBlocking {
        val vendedor = iniciarSesion(unico("vende").replace(' ', '-') + "@cumbre.test")
        productos.crear(NuevoProducto(vendedor, 2, unico("Botas Salomon"), marca = "Camp", estado = EstadoProducto.NUEVO, precioQuetzales = 1100.0, precioNegociable = true))
    }

    /**
     * Fills a 40×30 bitmap with one colour and encodes it as JPEG at quality 90.
     */
    private fun jpg(color: Int): ByteArray = ByteArrayOutputStream().also {
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }.compress(Bitmap.CompressFormat.JPEG, 90, it)
    }.toByteArray()

    /** Taps "Agregar fotos" and answers the system photo picker with one JPEG a colour. */
    private fun elegirFotos(activity: Activity, vararg colores: Int) {
        // Writes the files to the app's cache dir as foto0.jpg, foto1.jpg and so on; a later call
        // overwrites the same names.
        val uris = colores.mapIndexed { i, color -> Uri.fromFile(File(app.cacheDir, "foto$i.jpg").apply { writeBytes(jpg(color)) }) }
        rule.onNodeWithText("Agregar fotos").performClick()
        // The tap starts the picker for a result; Robolectric records that request so the test can
        // answer it with RESULT_OK.
        val pedido = shadowOf(activity).nextStartedActivityForResult
        // ClipData needs its first item at creation, so uris[0] goes into newRawUri and the rest
        // are appended; with no colours, uris[0] throws.
        val elegidas = ClipData.newRawUri(null, uris[0]).apply { uris.drop(1).forEach { addItem(ClipData.Item(it)) } }
        shadowOf(activity).receiveResult(pedido.intent, Activity.RESULT_OK, Intent().apply { clipData = elegidas })
    }

    private fun misPublicaciones() {
        rule.esperarTexto("Buscar equipo")
        rule.onNodeWithContentDescription("Mis publicaciones").performClick()
    }

    @Test
    fun publicarConDosFotosLoMuestraConPortadaYSubeLasFotos() {
        val vendedor = iniciarSesion(unico("foto").replace(' ', '-') + "@cumbre.test")
        val titulo = unico("Casco Black Diamond")
        // onActivity hands over the launched activity, which elegirFotos needs in order to read
        // and answer the picker request.
        lanzarApp().onActivity { activity ->
            rule.esperarTexto("Buscar equipo")
            rule.onNodeWithText("Publicar", useUnmergedTree = true).performClick()
            rule.esperarTexto("Publicar producto")
            // Categories arrive asynchronously; the scroll brings the chip into view before the
            // click.
            esperar(rule) { rule.hay("Escalada") }
            rule.onNodeWithText("Escalada").performScrollTo().performClick()
            campo("Título").performTextInput(titulo)
            campo("Precio (Q)").performTextInput("450")
            elegirFotos(activity, Color.RED, Color.BLUE)
            // A "Quitar foto 2" icon means both picked photos reached the form.
            esperar(rule) { rule.hayIcono("Quitar foto 2") }
            rule.onNodeWithText("Publicar").performClick()
            rule.esperarTexto("Buscar equipo")
            // Waits until a node described by the new title exists in the feed.
            esperar(rule) { rule.hayIcono(titulo) }
            misPublicaciones()
            rule.esperarTexto(titulo)
            rule.onNodeWithText("Activo").assertExists()
        }
        runBlocking {
            val p = productos.listarMios(vendedor).single { it.titulo == titulo }
            val imagenes = get<ImagenProductoRepository>().listarDelProducto(p.id)
            // Photos are stored as "<seller>/<product>/<index>.jpg", with indices 0 and 1 in pick
            // order.
            assertEquals(listOf("$vendedor/${p.id}/0.jpg", "$vendedor/${p.id}/1.jpg"), imagenes.map { it.storagePath })
            // Each photo must download from its public URL with more than 100 bytes, so an empty
            // upload fails this check.
            imagenes.forEach { assertTrue(URL(get<ImagenProductoRepository>().urlPublica(it.storagePath)).readBytes().size > 100) }
        }
    }

    @Test
    fun unReintentoTrasFallarUnaFotoSigueConElMismoProducto() {
        val vendedor = iniciarSesion(unico("reintento").replace(' ', '-') + "@cumbre.test")
        val titulo = unico("Carpa MSR")
        val real = get<StorageRepository>()
        var subidas = 0
        // Passes every call through to the real storage except uploads, where the second attempt
        // fails with IOException("sin red"); subidas counts every attempt.
        val storage = object : StorageRepository by real {
            override suspend fun subirImagenProducto(vendedorId: String, productoId: String, indice: Int, imagenBytes: ByteArray) =
                if (++subidas == 2) Result.failure(IOException("sin red")) else real.subirImagenProducto(vendedorId, productoId, indice, imagenBytes)
        }
        // Built directly rather than from Koin, so the wrapped storage takes the place of the real
        // one.
        val vm = PublicarProductoViewModel("", productos, get(), storage, get(), get(), get())
        vm.agregarFoto(jpg(Color.RED))
        vm.agregarFoto(jpg(Color.BLUE))
        vm.editar(PublicarProductoViewModel.Formulario(categoriaId = 2, titulo = titulo, precio = "300"))
        // First save: photo 0 uploads, photo 1 fails, and the form's error becomes the exception
        // message.
        vm.guardar()
        esperar { vm.state.value.errorMensaje == "sin red" }
        // The retry should reuse the product already created. That gives three uploads in all (0,
        // the failed 1, then 1 again), and single() below would throw on a second product with
        // this title.
        vm.guardar()
        esperar { vm.state.value.terminado }
        assertEquals(3, subidas)
        runBlocking {
            val p = productos.listarMios(vendedor).single { it.titulo == titulo }
            val paths = get<ImagenProductoRepository>().listarDelProducto(p.id).map { it.storagePath }
            assertEquals(listOf("$vendedor/${p.id}/0.jpg", "$vendedor/${p.id}/1.jpg"), paths)
        }
    }

    @Test
    fun reemplazarLaUnicaFotoLaGuardaEnOtraRuta() {
        val p = vendedorConProducto()
        val imagenes = get<ImagenProductoRepository>()
        val vieja = runBlocking {
            // Uploads and registers a first photo at index 0 directly, keeping its path to compare
            // later.
            val path = get<StorageRepository>().subirImagenProducto(p.vendedorId, p.id, 0, jpg(Color.RED)).getOrThrow()
            imagenes.crear(NuevaImagenProducto(p.id, path, 0)).storagePath
        }
        lanzarApp().onActivity { activity ->
            misPublicaciones()
            rule.esperarTexto(p.titulo)
            rule.onNodeWithText("Editar").performClick()
            esperar(rule) { rule.hayIcono("Quitar foto 1") }
            // Removes the only photo and picks a new one, which again shows as "Quitar foto 1".
            rule.onNodeWithContentDescription("Quitar foto 1").performClick()
            elegirFotos(activity, Color.BLUE)
            esperar(rule) { rule.hayIcono("Quitar foto 1") }
            rule.onNodeWithText("Guardar cambios").performClick()
            rule.esperarTexto("Mis publicaciones")
        }
        val nuevas = runBlocking { imagenes.listarDelProducto(p.id) }.map { it.storagePath }
        assertEquals(1, nuevas.size)
        // Exactly one image row must remain, stored at a different path from the old photo.
        assertNotEquals(vieja, nuevas.single())
    }

    @Test
    fun editarCambiaTituloPrecioMarcaYNegociableEnElDetalle() {
        val p = vendedorConProducto()
        lanzarApp()
        misPublicaciones()
        rule.esperarTexto(p.titulo)
        rule.onNodeWithText("Editar").performClick()
        // Waits until the form holds the current title before clearing, so loaded data does not
        // land on top of the new text.
        esperar(rule) { rule.onAllNodes(hasSetTextAction() and hasText(p.titulo)).fetchSemanticsNodes().isNotEmpty() }
        campo("Título").performTextClearance()
        campo("Título").performTextInput("${p.titulo} GTX")
        campo("Precio (Q)").performTextClearance()
        campo("Precio (Q)").performTextInput("990")
        // A cleared brand must be saved as null.
        campo("Marca").performTextClearance()
        // The product was created negotiable, so the switch starts on, and the click turns it off.
        rule.onNode(isToggleable()).assertIsOn().performClick()
        rule.onNodeWithText("Guardar cambios").performClick()
        rule.esperarTexto("Mis publicaciones")
        rule.abrirFila("${p.titulo} GTX")
        // The price shows with two decimals: 990 becomes "Q990.00".
        rule.esperarTexto("Q990.00", sub = true)
        assertFalse(rule.hay("(negociable)", sub = true) || rule.hay("Marca:", sub = true))
        val guardado = runBlocking { productos.obtenerPorId(p.id)!! }
        assertEquals(null to false, guardado.marca to guardado.precioNegociable)
    }

    @Test
    fun pausarReanudarYEliminar() {
        val p = vendedorConProducto()
        lanzarApp()
        // Returns whether the product appears in a feed search. It leaves via "Volver", types the
        // title, and waits for either the empty message or a matching row. Then, through also, it
        // clears the search and reopens Mis publicaciones, so the next step starts there again.
        val enElFeed = {
            rule.onNodeWithContentDescription("Volver").performClick()
            rule.esperarTexto("Buscar equipo")
            rule.onNodeWithText("Buscar equipo").performTextInput(p.titulo)
            esperar(rule) { rule.hay("No hay productos para mostrar.") || rule.onAllNodes(fila(p.titulo)).fetchSemanticsNodes().isNotEmpty() }
            rule.onAllNodes(fila(p.titulo)).fetchSemanticsNodes().isNotEmpty().also {
                rule.onNodeWithContentDescription("Limpiar").performClick()
                rule.onNodeWithContentDescription("Mis publicaciones").performClick()
                rule.esperarTexto(p.titulo)
            }
        }
        misPublicaciones()
        rule.esperarTexto(p.titulo)
        rule.onNodeWithText("Pausar").performClick()
        rule.esperarTexto("Pausado")
        // A paused product must not appear in the feed; once resumed, it must.
        assertFalse(enElFeed())
        rule.onNodeWithText("Reanudar").performClick()
        rule.esperarTexto("Activo")
        assertTrue(enElFeed())
        rule.onNodeWithText("Eliminar").performClick()
        rule.onNodeWithText("¿Eliminar producto?").assertExists()
        rule.onNodeWithText("Sí, eliminar").performClick()
        // Deleting the only product leaves the empty message, and a feed search for its title then
        // finds nothing.
        rule.esperarTexto("Todavía no publicaste nada.")
        rule.onNodeWithContentDescription("Volver").performClick()
        rule.onNodeWithText("Buscar equipo").performTextInput(p.titulo)
        rule.esperarTexto("No hay productos para mostrar.")
    }

    @Test
    fun marcarVendidoAUnCompradorBuscadoPorNombreConCuatroEstrellas() {
        val nombre = unico("Pedro Senderista")
        // The buyer account gets a unique display name and is signed out, so the seller can sign
        // in next and search for the buyer.
        val comprador = iniciarSesion(unico("pedro").replace(' ', '-') + "@cumbre.test", nombre)
        runBlocking { get<AuthRepository>().signOut(app) }
        val p = vendedorConProducto()
        lanzarApp()
        misPublicaciones()
        rule.esperarTexto(p.titulo)
        rule.onNodeWithText("Vendido").performClick()
        rule.esperarTexto("¿A quién se lo vendiste?")
        // Searching only the part after "Pedro " checks that a partial name finds the profile.
        campo("Nombre o teléfono").performTextInput(nombre.substringAfter("Pedro "))
        rule.esperarTexto(nombre)
        rule.onNodeWithText(nombre).performClick()
        rule.onNodeWithText("Continuar").performClick()
        rule.esperarTexto("Calificá a $nombre")
        rule.onNodeWithContentDescription("4 estrellas").performClick()
        rule.onNodeWithText("Enviar").performClick()
        rule.esperarTexto("Producto marcado como vendido.")
        rule.onNodeWithText("Cerrar").performClick()
        rule.esperarTexto("Vendido")
        runBlocking {
            assertEquals(EstadoPublicacion.VENDIDO, productos.obtenerPorId(p.id)!!.estadoPublicacion)
            // The buyer receives one 4-star rating from the VENDEDOR role, and the product is then
            // pending the buyer's own rating.
            assertEquals(listOf(4 to RolCalificador.VENDEDOR), get<CalificacionRepository>().listarRecibidasPor(comprador).map { it.puntaje to it.rolCalificador })
            assertEquals(listOf(p.id), productos.listarPendientesDeCalificarComoComprador(comprador).map { it.id })
        }
    }

    @Test
    fun vendidoSinIdentificarSeSaltaLaCalificacion() {
        val p = vendedorConProducto()
        lanzarApp()
        misPublicaciones()
        rule.esperarTexto(p.titulo)
        rule.onNodeWithText("Vendido").performClick()
        rule.esperarTexto("Vendido sin identificar comprador")
        rule.onNodeWithText("Vendido sin identificar comprador").performClick()
        rule.onNodeWithText("Continuar").performClick()
        rule.esperarTexto("Producto marcado como vendido.")
        // No "Enviar" button appears: with no buyer the rating step is skipped and compradorId
        // stays null.
        assertEquals(false, rule.hay("Enviar"))
        runBlocking { assertEquals(null, productos.obtenerPorId(p.id)!!.compradorId) }
    }
}
