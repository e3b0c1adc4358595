/*
 * Exercises the app's own auth and product repositories against the configured backend, with no
 * UI. One test checks that signing in creates both a session and a profile with the given display
 * name, and that signing out ends them. The other checks that a created product is listed, found
 * by case-insensitive title search and category filter, and dropped from both once paused.
 */
package gt.luisalbizures.cumbrechapin

import gt.luisalbizures.cumbrechapin.domain.model.EstadoProducto
import gt.luisalbizures.cumbrechapin.domain.model.EstadoPublicacion
import gt.luisalbizures.cumbrechapin.domain.model.NuevoProducto
import gt.luisalbizures.cumbrechapin.domain.repository.AuthRepository
import gt.luisalbizures.cumbrechapin.domain.repository.PerfilRepository
import gt.luisalbizures.cumbrechapin.domain.repository.ProductoRepository
import io.github.jan.supabase.auth.status.SessionStatus
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AuthYProductosTest : ConStandIn() {

    @Test
    fun iniciarSesionCreaSesionYPerfilYCerrarlaLaTermina() = runBlocking {
        // The unique suffix keeps the address unused by earlier runs, and spaces become dots so it
        // forms a single token.
        val email = unico("ana").replace(' ', '.') + "@cumbre.test"
        val id = iniciarSesion(email, "Ana Volcán")
        val auth = get<AuthRepository>()
        assertTrue(auth.sessionStatus.first() is SessionStatus.Authenticated)
        assertEquals("Ana Volcán", get<PerfilRepository>().obtenerMio(id)!!.nombreVisible)
        auth.signOut(app).getOrThrow()
        assertNull(auth.currentUserId())
        assertTrue(auth.sessionStatus.first() is SessionStatus.NotAuthenticated)
    }

    @Test
    fun productoCreadoSeListaSeBuscaYSaleAlPausarlo() = runBlocking {
        val vendedor = iniciarSesion("vende@cumbre.test")
        val productos = get<ProductoRepository>()
        val titulo = unico("Mochila Deuter")
        val p = productos.crear(NuevoProducto(vendedor, 1, titulo, estado = EstadoProducto.NUEVO, precioQuetzales = 950.5))
        assertTrue(productos.listarActivos().any { it.id == p.id })
        // The search uses an upper-cased title, so a match shows the search ignores case; `null`
        // means no category filter.
        assertEquals(listOf(p.id), productos.buscar(titulo.uppercase(), null).map { it.id })
        assertEquals(listOf(p.id), productos.buscar(titulo, 1).map { it.id })
        // The product was created in category 1, so filtering by 2 must return nothing.
        assertTrue(productos.buscar(titulo, 2).isEmpty())
        // Pausing removes the product from both the active list and search results.
        productos.cambiarEstadoPublicacion(p.id, EstadoPublicacion.PAUSADO)
        assertTrue(productos.listarActivos().none { it.id == p.id })
        assertTrue(productos.buscar(titulo, null).isEmpty())
    }
}
