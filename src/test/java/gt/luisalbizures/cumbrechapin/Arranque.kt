package gt.luisalbizures.cumbrechapin

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The start (README: `bash start.sh`), not a test: launches the launcher activity as Android
 * would, lets the feed load from the Supabase stand-in, prints what the screen shows and saves
 * target/arranque.png. It asserts nothing and is left out of `mvn test`.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Arranque : ConStandIn() {
    @get:Rule val rule = createEmptyComposeRule()

    @Test
    fun arrancar() {
        val lanzador = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        ActivityScenario.launch<MainActivity>(lanzador).use { it.onActivity { activity ->
            runCatching { esperar(rule) { rule.hay("Q", sub = true) || rule.hay("No hay productos para mostrar.") } }
            rule.onAllNodes(hasText("", substring = true)).fetchSemanticsNodes()
                .forEach { println(it.config.getOrNull(SemanticsProperties.Text)?.joinToString(" · ")) }
            val vista = activity.window.decorView
            val bitmap = Bitmap.createBitmap(vista.width, vista.height, Bitmap.Config.ARGB_8888)
            vista.draw(Canvas(bitmap))
            File("target/arranque.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Captura: target/arranque.png")
        } }
    }
}
