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
     * Each lambda is built once and held here, so every use shares the same instance.
     */
    internal val `lambda$1694416286`: @Composable () -> Unit = { ->
        Text(text = "CumbreChapin", fontWeight = FontWeight.Bold)
    }

    internal val `lambda$267300656`: @Composable () -> Unit = { ->
        Icon(
            imageVector = Icons.Filled.AccountCircle,
            contentDescription = "Mi perfil",
        )
    }

    internal val `lambda$879787225`: @Composable () -> Unit = { ->
        Icon(
            imageVector = Icons.Filled.FavoriteBorder,
            contentDescription = "Mis favoritos",
        )
    }

    internal val `lambda$-1122524104`: @Composable () -> Unit = { ->
        Icon(
            imageVector = Icons.Filled.Inventory2,
            contentDescription = "Mis publicaciones",
        )
    }

    /**
     * The AutoMirrored icons flip horizontally in right-to-left layouts, so the arrow keeps
     * pointing the right way there.
     */
    internal val `lambda$1170131863`: @Composable () -> Unit = { ->
        Icon(
            imageVector = Icons.AutoMirrored.Filled.Logout,
            contentDescription = "Cerrar sesión",
        )
    }

    internal val `lambda$1180042695`: @Composable () -> Unit = { ->
        Icon(
            imageVector = Icons.AutoMirrored.Filled.Login,
            contentDescription = "Iniciar sesión",
        )
    }

    /**
     * contentDescription is null, so accessibility services skip this icon; the "Publicar" text in
     * lambda$65681443 is expected to carry the label beside it.
     */
    internal val `lambda$-501230590`: @Composable () -> Unit = { ->
        Icon(
            imageVector = Icons.Filled.Add,
            contentDescription = null,
        )
    }

    internal val `lambda$65681443`: @Composable () -> Unit = { ->
        Text(text = "Publicar")
    }

    /**
     * Sized to 18.dp and tinted with onSurfaceVariant so it reads as a muted control; the size
     * applies even when the parent would give it more room.
     */
    internal val `lambda$-1263900776`: @Composable () -> Unit = { ->
        Icon(
            imageVector = Icons.Filled.Clear,
            contentDescription = "Limpiar",
            modifier = Modifier.size(18.dp),
            tint = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }

    internal val `lambda$1677362161`: @Composable () -> Unit = { ->
        Text(text = "Todas")
    }

    /**
     * Typed with a RowScope receiver, unlike the other lambdas here, so it can only be passed
     * where the caller supplies a RowScope content slot.
     */
    internal val `lambda$301095853`: @Composable RowScope.() -> Unit = { ->
        Text(text = "Reintentar")
    }
}
