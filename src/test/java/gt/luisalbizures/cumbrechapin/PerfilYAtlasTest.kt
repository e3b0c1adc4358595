/*
 * Drives the app with Compose UI tests under Robolectric to check two flows. The first edits the
 * user's own profile, reads the saved values back from PerfilRepository and looks for the new name
 * on a product's detail. The second opens the volcano atlas from the home carousel and works
 * through its filter chips and previous/next navigation. Each test signs in or seeds data through
 * base-class helpers, launches the app, and waits for visible texts before acting, because screens
 * load asynchronously.
 */
package gt.luisalbizures.cumbrechapin

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import gt.luisalbizures.cumbrechapin.domain.model.EstadoProducto
import gt.luisalbizures.cumbrechapin.domain.model.NuevoProducto
import gt.luisalbizures.cumbrechapin.domain.repository.PerfilRepository
import gt.luisalbizures.cumbrechapin.domain.repository.ProductoRepository
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class PerfilYAtlasTest : ConStandIn() {
    @get:Rule val rule = createEmptyComposeRule()

    /**
     * Finds an editable field whose text holds the label; hasText also checks a field's label, so
     * the finder still works after text is typed.
     */
    private fun campo(etiqueta: String) = rule.onNode(hasSetTextAction() and hasText(etiqueta))

    /**
     * Counts atlas rows as nodes whose text holds both a ". " separator, as in "1. Tajumulco", and
     * "msnm".
     */
    private fun volcanes() = rule.onAllNodes(hasText(". ", substring = true) and hasText("msnm", substring = true))
        .fetchSemanticsNodes().size

    @Test
    fun editarMiPerfilLoGuardaYElDetalleMuestraElNuevoNombre() {
        // Makes the email unique per run and turns spaces into hyphens; the account starts with a
        // placeholder name that the test replaces.
        val yo = iniciarSesion(unico("perfil").replace(' ', '-') + "@cumbre.test", "Sin nombre aún")
        val titulo = unico("Linterna Petzl")
        // Seeds one product owned by this user so that its detail screen can later show the
        // seller's name.
        runBlocking { get<ProductoRepository>().crear(NuevoProducto(yo, 6, titulo, estado = EstadoProducto.NUEVO, precioQuetzales = 300.0)) }
        val nombre = unico("Elena Cumbres")
        lanzarApp()
        rule.esperarTexto("Buscar equipo")
        rule.onNodeWithContentDescription("Mi perfil").performClick()
        // A new account shows 0 points, so this text confirms the profile has loaded before any
        // field is edited.
        rule.esperarTexto("Reputación: 0 puntos")
        campo("Nombre visible").performTextClearance()
        campo("Nombre visible").performTextInput(nombre)
        campo("Teléfono").performTextInput("4455-6677")
        rule.onNodeWithText("Guardar").performClick()
        rule.esperarTexto("Perfil guardado.")
        // Checks the repository directly, not just the confirmation message.
        runBlocking {
            val guardado = get<PerfilRepository>().obtenerMio(yo)!!
            assertEquals(nombre to "4455-6677", guardado.nombreVisible to guardado.telefono)
        }
        rule.onNodeWithContentDescription("Volver").performClick()
        // Opening the seeded product from the feed shows whether the detail picks up the updated
        // seller name.
        rule.abrirFila(titulo)
        rule.esperarTexto(nombre)
    }

    @Test
    @Config(qualifiers = "w480dp-h4000dp")
    fun elCarruselAbreElAtlasConSusFiltrosYElDetalleNavega() {
        lanzarApp()
        rule.esperarTexto("Explorar")
        rule.onNodeWithText("Atlas Volcánico de Guatemala", substring = true).performClick()
        rule.esperarTexto("Atlas volcánico")
        assertEquals(37, volcanes())
        rule.onNodeWithText("Activos").performClick()
        esperar(rule) { volcanes() == 4 }
        listOf("2. Tacaná", "4. Fuego", "17. Pacaya", "18. Santiaguito").forEach { rule.onNodeWithText(it).assertExists() }
        // The result goes from 4 rows to 14, so this chip does not narrow the "Activos" result;
        // row 14 is present and row 15 is not.
        rule.onNodeWithText("+ 3,000 m").performClick()
        esperar(rule) { volcanes() == 14 }
        assertTrue(rule.hay("14. San Pedro") && !rule.hay("15. Chicabal"))

        // On the first volcano "Anterior" is disabled, and "Siguiente" moves to number 2.
        rule.onNodeWithText("1. Tajumulco").performClick()
        rule.esperarTexto("4,220 msnm · San Marcos · Durmiente")
        rule.onNodeWithText("Techo de Guatemala y de toda Centroamérica.").assertExists()
        rule.onNodeWithText("Anterior").assertIsNotEnabled()
        rule.onNodeWithText("Siguiente").performClick()
        rule.esperarTexto("2. Tacaná")
        rule.onNodeWithContentDescription("Volver").performClick()
        // After going back, the "– 2,000 m" chip shows number 37; on that last entry "Siguiente"
        // is disabled and "Anterior" goes to 36.
        rule.onNodeWithText("– 2,000 m").performClick()
        rule.esperarTexto("37. Culma")
        rule.onNodeWithText("37. Culma").performClick()
        rule.esperarTexto("1,027 msnm · Jutiapa · Durmiente")
        rule.onNodeWithText("Siguiente").assertIsNotEnabled()
        rule.onNodeWithText("Anterior").performClick()
        rule.esperarTexto("36. Las Víboras")
    }
}
