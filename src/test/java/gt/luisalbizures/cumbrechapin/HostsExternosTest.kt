/*
 * Tests the update notice and the volcano atlas images. `version` writes the update description to
 * the file named by a system property, and `sinVersion` deletes it after each test. Codes 5 and 6
 * bring up a notice: the optional one is dismissed for the session, even after visiting the atlas,
 * and the mandatory one has no dismiss button, opens the download link and stays up. Code 4 shows
 * nothing. The last test checks that a volcano image already seen is shown again at once when
 * navigating back.
 */
package gt.luisalbizures.cumbrechapin

import android.content.Intent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The update notice and the volcano images, from the stand-ins for updates.example and es.wikipedia.org. */
@RunWith(RobolectricTestRunner::class)
class HostsExternosTest : ConStandIn() {
    @get:Rule val rule = createEmptyComposeRule()

    private val versionJson = File(System.getProperty("cumbrechapin.version.json")!!)

    /**
     * Writes the JSON with `version_code`, `version_name`, download URL, `obligatoria` flag and
     * message. The URL embeds the code, so code 6 gives ".../cumbrechapin-6.apk".
     */
    private fun version(codigo: Int, obligatoria: Boolean) = versionJson.writeText(
        """{"version_code":$codigo,"version_name":"1.$codigo","url_descarga":"https://updates.example/cumbrechapin-$codigo.apk",""" +
            """"obligatoria":$obligatoria,"mensaje":"Nuevo atlas"}"""
    )

    @After
    fun sinVersion() { versionJson.delete() }

    @Test
    fun actualizacionOpcionalSeDescartaEnLaSesion() {
        // An optional update must offer "Más tarde".
        version(5, obligatoria = false)
        lanzarApp()
        rule.esperarTexto("Actualización disponible")
        rule.onNodeWithText("Nuevo atlas").assertExists()
        rule.onNodeWithText("Más tarde").performClick()
        esperar(rule) { !rule.hay("Actualización disponible") }
        // Navigating away and coming back must not bring the dismissed notice back.
        rule.onNodeWithText("Atlas Volcánico de Guatemala", substring = true).performClick()
        rule.esperarTexto("Atlas volcánico")
        rule.onNodeWithText("Atlas volcánico").assertExists()
        assertFalse(rule.hay("Actualización disponible"))
    }

    @Test
    fun actualizacionObligatoriaNoSeCierraYDescargaAbreSuUrl() {
        version(6, obligatoria = true)
        lanzarApp()
        rule.esperarTexto("Actualización requerida")
        assertFalse(rule.hay("Más tarde"))
        // "Descargar" fires a view intent for the JSON's URL, and the dialog remains shown
        // afterwards.
        rule.onNodeWithText("Descargar").performClick()
        val descarga = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to "https://updates.example/cumbrechapin-6.apk", descarga.action to descarga.dataString)
        rule.onNodeWithText("Actualización requerida").assertExists()
    }

    @Test
    fun laVersionInstaladaNoMuestraAviso() {
        // Even flagged as mandatory, code 4 brings no notice, while 5 and 6 do.
        version(4, obligatoria = true)
        lanzarApp()
        rule.esperarTexto("Explorar")
        // About two seconds of simulated and real time pass so a late notice would have had a
        // chance to appear.
        repeat(20) { rule.mainClock.advanceTimeBy(100); Thread.sleep(20) }
        assertFalse(rule.hay("Actualización", sub = true))
    }

    @Test
    fun elDetalleDelVolcanCargaSuImagenYReusaLaYaVista() {
        lanzarApp()
        rule.esperarTexto("Explorar")
        rule.onNodeWithText("Atlas Volcánico de Guatemala", substring = true).performClick()
        rule.esperarTexto("4. Fuego")
        rule.onNodeWithText("4. Fuego").performClick()
        esperar(rule) { rule.hayIcono("Imagen de Fuego") }
        rule.onNodeWithText("Siguiente").performClick()
        esperar(rule) { rule.hayIcono("Imagen de Santa María") }
        // Checked with no waiting: after going back, the image must be present on the first frame.
        rule.onNodeWithText("Anterior").performClick()
        // From the cache: the image is there on the first frame, with no request and no spinner.
        assertTrue(rule.hayIcono("Imagen de Fuego"))
    }
}
