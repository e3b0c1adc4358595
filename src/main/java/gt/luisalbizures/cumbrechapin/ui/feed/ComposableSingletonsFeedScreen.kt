/*
 * Holds fixed composable lambdas for the feed: the app title, toolbar and menu icons, and short
 * button labels. Each one is stored once in a val, so every caller reuses the same lambda instance
 * across recompositions. None of them take parameters or keep state. They only emit a Text or an
 * Icon, so each can be passed to any slot that expects content with no arguments.
 */
package gt.luisalbizures.cumbrechapin.ui.feed

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Login
import androidx.compose.material.icons.automirrored.filled.Logout
import androidx.compose.material.icons.filled.AccountCircle
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material.icons.filled.Inventory2
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/** Shared composable lambdas used by the feed screen. */
internal object `ComposableSingletons$FeedScreenKt` {
    /**
     * Bold weight is the only style set here. Size and color come from the text style of the slot
     * this lambda fills.
     */
    internal val titulo: @Composable () -> Unit = { ->
        Text(text = "CumbreChapin", fontWeight = FontWeight.Bold)
    }

    /**
     * These icons show no visible text, so their contentDescription strings are what screen
     * readers announce.
     */
    internal val iconoMiPerfil: @Composable () -> Unit = { ->
        Icon(
            imageVector = Icons.Filled.AccountCircle,
            contentDescription = "Mi perfil",
        )
    }

    internal val iconoMisFavoritos: @Composable () -> Unit = { ->
        Icon(
            imageVector = Icons.Filled.FavoriteBorder,
            contentDescription = "Mis favoritos",
        )
    }

    internal val iconoMisPublicaciones: @Composable () -> Unit = { ->
        Icon(
            imageVector = Icons.Filled.Inventory2,
            contentDescription = "Mis publicaciones",
        )
    }

    internal val iconoCerrarSesion: @Composable () -> Unit = { ->
        Icon(
            imageVector = Icons.AutoMirrored.Filled.Logout,
            contentDescription = "Cerrar sesión",
        )
    }

    internal val iconoIniciarSesion: @Composable () -> Unit = { ->
        Icon(
            imageVector = Icons.AutoMirrored.Filled.Login,
            contentDescription = "Iniciar sesión",
        )
    }

    /**
     * contentDescription is null, so accessibility services skip this icon; the "Publicar" text in
     * textoPublicar is expected to carry the label beside it.
     */
    internal val iconoPublicar: @Composable () -> Unit = { ->
        Icon(
            imageVector = Icons.Filled.Add,
            contentDescription = null,
        )
    }

    internal val textoPublicar: @Composable () -> Unit = { ->
        Text(text = "Publicar")
    }

    /**
     * Unlike the other icons, this one sets its own size to 18 dp. It also reads its tint from the
     * current MaterialTheme color scheme each time it composes, so it follows theme changes.
     */
    internal val iconoLimpiar: @Composable () -> Unit = { ->
        Icon(
            imageVector = Icons.Filled.Clear,
            contentDescription = "Limpiar",
            modifier = Modifier.size(18.dp),
            tint = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }

    internal val textoTodas: @Composable () -> Unit = { ->
        Text(text = "Todas")
    }

    /**
     * The RowScope receiver lets this lambda fill a slot typed as RowScope content, such as a
     * button's content. The other entries have no receiver, so they do not match that type.
     */
    internal val textoReintentar: @Composable RowScope.() -> Unit = { ->
        Text(text = "Reintentar")
    }
}
