/*
 * Checks that, with no reachable server, the repositories and the feed serve what Room holds.
 * Before each test the SupabaseClient in Koin is redefined with one whose server can't be reached.
 * Three products, one category, one image and one profile are then written straight through the
 * DAOs. Each test then reads through the repositories or launches the app and looks for the cached
 * data.
 */
package gt.luisalbizures.cumbrechapin

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import gt.luisalbizures.cumbrechapin.data.local.dao.CategoriaDao
import gt.luisalbizures.cumbrechapin.data.local.dao.ImagenProductoDao
import gt.luisalbizures.cumbrechapin.data.local.dao.PerfilDao
import gt.luisalbizures.cumbrechapin.data.local.dao.ProductoDao
import gt.luisalbizures.cumbrechapin.data.local.toEntity
import gt.luisalbizures.cumbrechapin.domain.model.Categoria
import gt.luisalbizures.cumbrechapin.domain.model.EstadoProducto
import gt.luisalbizures.cumbrechapin.domain.model.EstadoPublicacion
import gt.luisalbizures.cumbrechapin.domain.model.ImagenProducto
import gt.luisalbizures.cumbrechapin.domain.model.PerfilPublico
import gt.luisalbizures.cumbrechapin.domain.model.Producto
import gt.luisalbizures.cumbrechapin.domain.model.TipoPerfil
import gt.luisalbizures.cumbrechapin.domain.repository.CategoriaRepository
import gt.luisalbizures.cumbrechapin.domain.repository.ImagenProductoRepository
import gt.luisalbizures.cumbrechapin.domain.repository.PerfilRepository
import gt.luisalbizures.cumbrechapin.domain.repository.ProductoRepository
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.auth.Auth
import io.github.jan.supabase.createSupabaseClient
import io.github.jan.supabase.postgrest.Postgrest
import io.github.jan.supabase.storage.Storage
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.loadKoinModules
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner

/** With the server unreachable, reads fall back to what Room's cache holds. */
@RunWith(RobolectricTestRunner::class)
class SinConexionTest : ConStandIn() {
    @get:Rule val rule = createEmptyComposeRule()

    /**
     * Fills every field so that a round trip through Room can be compared with equals; only id,
     * title, category, publication state and creation time vary between products.
     */
    private fun producto(id: String, titulo: String, categoria: Int, estado: EstadoPublicacion, creado: String) = Producto(
        id = id, vendedorId = "v1", categoriaId = categoria, titulo = titulo, descripcion = "Impermeable",
        marca = "Osprey", modelo = "Atmos", pesoGramos = 1900, talla = "M", material = "Nailon",
        estado = EstadoProducto.COMO_NUEVO, precioQuetzales = 1500.5, precioNegociable = true, stock = 2,
        estadoPublicacion = estado, vendidoAt = null, createdAt = creado, updatedAt = creado,
    )

    /**
     * Creation times run p1, p2, p3 in that order, and p3 is paused.
     */
    private val vieja = producto("p1", "Mochila Osprey 65L", 1, EstadoPublicacion.ACTIVO, "2026-01-01T10:00:00Z")
    private val nueva = producto("p2", "Bastones Black Diamond", 5, EstadoPublicacion.ACTIVO, "2026-03-01T10:00:00Z")
    private val pausada = producto("p3", "Mochila pausada", 1, EstadoPublicacion.PAUSADO, "2026-04-01T10:00:00Z")

    @Before
    fun servidorInalcanzable() = runBlocking {
        redValidada(false)
        // Redefines the SupabaseClient in Koin, so the repositories used afterwards meet a server
        // that can't be reached.
        loadKoinModules(module {
            single<SupabaseClient> {
                createSupabaseClient("http://127.0.0.1:9", "sin-servidor") { install(Postgrest); install(Auth); install(Storage) }
            }
        })
        // Seeds Room directly with each domain object turned into its entity.
        get<ProductoDao>().upsertAll(listOf(vieja, nueva, pausada).map { it.toEntity() })
        get<CategoriaDao>().upsertAll(listOf(Categoria(1, "mochilas", "Mochilas", orden = 1).toEntity()))
        get<ImagenProductoDao>().upsert(ImagenProducto("i1", "p1", "v1/p1/0.jpg", 0, "2026-01-01T10:00:00Z").toEntity())
        get<PerfilDao>().upsert(PerfilPublico("v1", "Rosa Andina", "55123456", TipoPerfil.MICROEMPRESA, createdAt = "2026-01-01T10:00:00Z").toEntity())
    }

    @Test
    fun losRepositoriosSirvenLoQueGuardaRoom() = runBlocking {
        val productos = get<ProductoRepository>()
        // listarActivos leaves out the paused p3 and lists newest first, so p2 comes before p1.
        assertEquals(listOf("p2", "p1"), productos.listarActivos().map { it.id })
        // Every product has brand "Osprey", yet only p1 matches, so the query is checked against
        // the title, without case, and the paused p3 is skipped.
        assertEquals(listOf("p1"), productos.buscar("osprey", null).map { it.id })
        // With no text and category 5, only the category filters.
        assertEquals(listOf("p2"), productos.buscar(null, 5).map { it.id })
        // A blank query counts as no query, so category 1 gives p1, with p3 excluded as paused.
        assertEquals(listOf("p1"), productos.buscar("  ", 1).map { it.id })
        // A cached product reads back with every field it was written with.
        assertEquals(vieja, productos.obtenerPorId("p1"))
        assertEquals(listOf("Mochilas"), get<CategoriaRepository>().obtenerCategorias().map { it.nombre })
        assertEquals(listOf("v1/p1/0.jpg"), get<ImagenProductoRepository>().listarDelProducto("p1").map { it.storagePath })
        assertEquals("Rosa Andina", get<PerfilRepository>().obtenerPublico("v1")?.nombreVisible)
    }

    @Test
    fun elFeedMuestraLosProductosGuardadosYElAvisoSinConexion() {
        lanzarApp()
        rule.esperarTexto("Bastones Black Diamond")
        rule.esperarTexto("Mochila Osprey 65L")
        // The offline notice is matched by substring, since it may carry more text.
        rule.esperarTexto("Sin conexión", sub = true)
        // The paused product stays out of the feed even though it is cached.
        assertEquals(false, rule.hay("Mochila pausada"))
    }
}
