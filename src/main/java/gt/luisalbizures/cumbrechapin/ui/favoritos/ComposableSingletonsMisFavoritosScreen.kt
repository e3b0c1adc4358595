/*
 * Holds three fixed composable lambdas for the favorites screen: a bold title, a back-arrow icon
 * whose "Volver" text is its content description, and a retry label. Each lives in a val on an
 * object, so every use shares one instance.
 */
package gt.luisalbizures.cumbrechapin.ui.favoritos

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

/**
 * The retry label takes a RowScope receiver, which matches the content slot of a Material3 Button.
 */
internal object `ComposableSingletons$MisFavoritosScreenKt` {
  // Top bar title
  internal val titulo: @Composable () -> Unit = {
    Text(
      "Mis favoritos",
      fontWeight = FontWeight.Bold)
  }

  // Top bar navigation icon
  internal val iconoVolver: @Composable () -> Unit = {
    Icon(
      Icons.AutoMirrored.Filled.ArrowBack,
      "Volver")
  }

  // Retry button label
  internal val textoReintentar: @Composable RowScope.() -> Unit = {
    Text("Reintentar")
  }
}
