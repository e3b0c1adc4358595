/*
 * Checks server rules as the app meets them through its repositories and view models: duplicate
 * favourites, reporting one's own product or reporting twice, rating oneself or rating twice, a
 * buyer rejecting a sale, profile search and update, and image storage. Accounts are switched with
 * iniciarSesion and salir, so each call runs as the user of the current session. The view-model
 * helpers send, poll state until EXITO or ERROR, and return the error message, which is null on
 * success.
 */
package gt.luisalbizures.cumbrechapin

import gt.luisalbizures.cumbrechapin.domain.model.CambiosPerfil
import gt.luisalbizures.cumbrechapin.domain.model.EstadoProducto
import gt.luisalbizures.cumbrechapin.domain.model.EstadoPublicacion
import gt.luisalbizures.cumbrechapin.domain.model.MotivoReporte
import gt.luisalbizures.cumbrechapin.domain.model.NuevaImagenProducto
import gt.luisalbizures.cumbrechapin.domain.model.NuevoProducto
import gt.luisalbizures.cumbrechapin.domain.model.TipoPerfil
import gt.luisalbizures.cumbrechapin.domain.repository.AuthRepository
import gt.luisalbizures.cumbrechapin.domain.repository.CalificacionRepository
import gt.luisalbizures.cumbrechapin.domain.repository.FavoritoRepository
import gt.luisalbizures.cumbrechapin.domain.repository.ImagenProductoRepository
import gt.luisalbizures.cumbrechapin.domain.repository.PerfilRepository
import gt.luisalbizures.cumbrechapin.domain.repository.ProductoRepository
import gt.luisalbizures.cumbrechapin.domain.repository.ReporteRepository
import gt.luisalbizures.cumbrechapin.domain.repository.StorageRepository
import gt.luisalbizures.cumbrechapin.ui.detalle.ReportarProductoViewModel
import gt.luisalbizures.cumbrechapin.ui.feed.CalificarVendedorViewModel
import java.net.URL
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.parameter.parametersOf
import org.robolectric.RobolectricTestRunner

/** The server's rules as the app meets them, through appModule's objects and the stand-in. */
@RunWith(RobolectricTestRunner::class)
class ReglasServidorTest : ConStandIn() {
    private val productos get() = get<ProductoRepository>()

    /**
     * Unique email per base name, with spaces turned into hyphens.
     */
    private fun cuenta(base: String) = unico(base).replace(' ', '-') + "@cumbre.test"

    /**
     * Creates a used product in category 5 for the seller; each call gets a new unique title
     * unless one is passed.
     */
    private fun publicar(vendedor: String, titulo: String = unico("Piolet")) = runBlocking {
        productos.crear(NuevoProducto(vendedor, 5, titulo, estado = EstadoProducto.USADO_BUEN_ESTADO, precioQuetzales = 600.0))
    }

    /**
     * getOrThrow stops the test on a failed sign-out instead of leaving the previous session
     * active.
     */
    private fun salir() = runBlocking { get<AuthRepository>().signOut(app).getOrThrow() }

    @Test
    fun favoritoDobleDejaUnaFilaYQuitarLoBorra() = runBlocking {
        val yo = iniciarSesion(cuenta("fav"))
        val p = publicar(yo)
        val favoritos = get<FavoritoRepository>()
        // Adding the same favourite twice must still leave a single row.
        favoritos.agregar(yo, p.id)
        favoritos.agregar(yo, p.id)
        assertEquals(1, favoritos.listarMios(yo).count { it.productoId == p.id })
        favoritos.quitar(yo, p.id)
        assertFalse(favoritos.esFavorito(yo, p.id))
    }

    private fun reportar(productoId: String): String? {
        // Koin builds the view model with the product id as its parameter; the report is sent as
        // the current session's user.
        val vm = koin.get<ReportarProductoViewModel> { parametersOf(productoId) }
        vm.seleccionarMotivo(MotivoReporte.ESTAFA)
        vm.enviar()
        // Polls until the send settles either way, so the helper returns on both outcomes.
        esperar { vm.state.value.envio.let { it == ReportarProductoViewModel.EstadoEnvio.EXITO || it == ReportarProductoViewModel.EstadoEnvio.ERROR } }
        return vm.state.value.errorMensaje
    }

    @Test
    fun reporteRepetidoOPropioSeTraduce() {
        val vendedor = iniciarSesion(cuenta("vendedor"))
        val p = publicar(vendedor)
        // The seller is still signed in, so this reports their own product, and the refusal comes
        // back as Spanish text.
        assertEquals("No podés reportar tu propio producto.", reportar(p.id))
        salir()
        val denunciante = iniciarSesion(cuenta("denunciante"))
        // The first report by another user succeeds with a null message; the second is refused
        // with a message starting with the given text.
        assertEquals(null, reportar(p.id))
        assertTrue(reportar(p.id)!!.startsWith("Ya reportaste este producto antes"))
        val reportes = get<ReporteRepository>()
        assertTrue(runBlocking { reportes.yaReporto(p.id, denunciante) })
        assertEquals(listOf(MotivoReporte.ESTAFA), runBlocking { reportes.listarMios(denunciante).map { it.motivo } })
    }

    private fun calificar(productoId: String, vendedorId: String): String? {
        val vm = koin.get<CalificarVendedorViewModel> { parametersOf(productoId, vendedorId) }
        vm.setPuntaje(5)
        vm.enviar()
        esperar { vm.state.value.envio.let { it == CalificarVendedorViewModel.EstadoEnvio.EXITO || it == CalificarVendedorViewModel.EstadoEnvio.ERROR } }
        return vm.state.value.errorMensaje
    }

    @Test
    fun ventaConCompradorCalificacionYRechazo() = runBlocking {
        val emailComprador = cuenta("comprador")
        val comprador = iniciarSesion(emailComprador)
        salir()
        val vendedor = iniciarSesion(cuenta("vendedor"))
        val calificado = publicar(vendedor)
        val rechazado = publicar(vendedor)
        // Both products are sold to the same buyer; one will be rated and the other rejected.
        productos.marcarVendidoConComprador(calificado.id, comprador)
        productos.marcarVendidoConComprador(rechazado.id, comprador)
        // With the seller signed in, rating their own product means rating oneself, which is
        // refused.
        assertEquals("No podés calificarte a vos mismo.", calificar(calificado.id, vendedor))
        salir()
        iniciarSesion(emailComprador)
        // Both sales stay pending for the buyer until rated or rejected.
        assertEquals(setOf(calificado.id, rechazado.id), productos.listarPendientesDeCalificarComoComprador(comprador).map { it.id }.toSet())
        assertEquals(null, calificar(calificado.id, vendedor))
        // A second rating for the same purchase is refused.
        assertEquals("Ya calificaste a este vendedor por esta compra.", calificar(calificado.id, vendedor))
        // Rejecting clears compradorId and drops the product from pending; with the other one
        // already rated, the list is empty.
        productos.rechazarMarcacionComoComprador(rechazado.id)
        assertTrue(productos.listarPendientesDeCalificarComoComprador(comprador).isEmpty())
        assertEquals(null, productos.obtenerPorId(rechazado.id)!!.compradorId)
        assertEquals(listOf(5), get<CalificacionRepository>().listarRecibidasPor(vendedor).map { it.puntaje })
        salir()
        iniciarSesion(cuenta("vendedor2")).let { publicar(it) }.let { otro ->
            productos.marcarVendido(otro.id)
            assertEquals(EstadoPublicacion.VENDIDO, productos.obtenerPorId(otro.id)!!.estadoPublicacion)
        }
    }

    @Test
    fun perfilesSeBuscanPorNombreOTelefonoYSeActualizan() = runBlocking {
        val nombre = unico("Lucía Cumbre")
        val yo = iniciarSesion(cuenta("lucia"), nombre)
        // An 8-digit number starting with 5, for example "51234567", which chunked(4) turns into
        // "5123-4567" for the search.
        val telefono = "5" + (1000000..9999999).random()
        val cambios = CambiosPerfil(nombre, telefono, TipoPerfil.MICROEMPRESA, "Cumbres S.A.", "Xela", "Guía")
        // actualizarMio returns the saved profile; rebuilt as CambiosPerfil, it must equal what
        // was sent, field by field.
        assertEquals(cambios, get<PerfilRepository>().actualizarMio(yo, cambios).let {
            CambiosPerfil(it.nombreVisible, it.telefono, it.tipo, it.nombreNegocio, it.municipio, it.bio)
        })
        val perfiles = get<PerfilRepository>()
        // Searching the lowercased rest of the name must return only this user, so matching
        // ignores case and accepts part of a name.
        assertEquals(listOf(yo), perfiles.buscarPublicos(nombre.substringAfter("Lucía ").lowercase()).map { it.id })
        assertEquals(listOf(yo), perfiles.buscarPublicos(telefono.chunked(4).joinToString("-")).map { it.id })
    }

    @Test
    fun imagenSeSubeSeRegistraSeLeeYSeBorra() = runBlocking {
        val yo = iniciarSesion(cuenta("fotos"))
        val p = publicar(yo)
        // Four raw bytes are enough: the object must read back byte for byte from its public URL.
        val bytes = byteArrayOf(1, 2, 3, 4)
        val path = get<StorageRepository>().subirImagenProducto(yo, p.id, 0, bytes).getOrThrow()
        val imagenes = get<ImagenProductoRepository>()
        val imagen = imagenes.crear(NuevaImagenProducto(p.id, path, 0))
        assertArrayEquals(bytes, URL(imagenes.urlPublica(imagen.storagePath)).readBytes())
        // Deletes the image row, then the file; afterwards no row remains and reading the URL
        // fails.
        imagenes.borrar(imagen.id)
        get<StorageRepository>().borrarImagen(path).getOrThrow()
        assertTrue(imagenes.listarDelProducto(p.id).isEmpty())
        assertTrue(runCatching { URL(imagenes.urlPublica(path)).readBytes() }.isFailure)
    }
}
