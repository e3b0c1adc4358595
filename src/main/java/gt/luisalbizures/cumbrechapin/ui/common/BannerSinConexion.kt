/*
 * Shows a full-width warning strip whenever the injected ConectividadRepository reports no
 * internet, and animates it open and closed. The repository's tieneInternet flow becomes Compose
 * state, and that state alone toggles the AnimatedVisibility that wraps the Surface, Row, icon and
 * text.
 */
package gt.luisalbizures.cumbrechapin.ui.common

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CloudOff
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import gt.luisalbizures.cumbrechapin.domain.repository.ConectividadRepository
import org.koin.compose.koinInject

/**
 * Aviso animado de ausencia de internet.
 *
 * Es informativo y desaparece cuando vuelve la conexión.
 *
 * El estado inicial usa [ConectividadRepository.hayInternetAhora] en vez de `true`.
 */
@Composable
fun BannerSinConexion(
    conectividad: ConectividadRepository = koinInject(),
    modifier: Modifier = Modifier,
) {
    // Seeding with the current connectivity reading lets an app started offline show the banner on
    // its first frame instead of waiting for the flow's first emission; collection pauses while
    // the lifecycle is below STARTED.
    val hayInternet by conectividad.tieneInternet
        .collectAsStateWithLifecycle(initialValue = conectividad.hayInternetAhora())

    // The banner is shown only while hayInternet is false. It expands when the connection drops
    // and collapses when it returns.
    AnimatedVisibility(
        visible = !hayInternet,
        modifier = modifier,
        enter = expandVertically(),
        exit = shrinkVertically(),
    ) {
        // The errorContainer background pairs with the onErrorContainer tint used by the icon and
        // text below, so both stay readable against it.
        Surface(
            color = MaterialTheme.colorScheme.errorContainer,
            modifier = Modifier.fillMaxWidth(),
        ) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp),
            ) {
                // With a null contentDescription, accessibility services skip the icon and read
                // only the message text.
                Icon(
                    imageVector = Icons.Outlined.CloudOff,
                    contentDescription = null,
                    tint = MaterialTheme.colorScheme.onErrorContainer,
                )
                Spacer(Modifier.width(8.dp))
                // The message is fixed and the banner has no retry action, so it clears only when
                // tieneInternet emits true.
                Text(
                    text = "Sin conexión. Conéctate a internet para ver productos actualizados.",
                    color = MaterialTheme.colorScheme.onErrorContainer,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
    }
}
