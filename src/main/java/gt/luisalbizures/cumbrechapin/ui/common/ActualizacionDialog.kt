package gt.luisalbizures.cumbrechapin.ui.common

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.SystemUpdate
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties

/**
 * Diálogo que avisa al usuario de que hay una versión nueva disponible.
 *
 * - [obligatoria] = false → es **opcional**; puede descartarlo y seguir usando la app.
 * - [obligatoria] = true  → es **obligatorio**; no se puede cerrar: la única salida es descargar.
 *
 * La descarga es por enlace externo: abrimos la URL con `ACTION_VIEW` y el usuario
 * la instala desde ahí.
 */
@Composable
fun ActualizacionDialog(
    versionName: String,
    mensaje: String,
    urlDescarga: String,
    obligatoria: Boolean,
    onDescartar: () -> Unit,
) {
    // The context is captured here because the button's onClick runs outside composition, where
    // LocalContext cannot be read.
    val context = LocalContext.current

    // When the dialog is mandatory, the back button, taps outside and the "Later" button are all
    // disabled. The only action left is "Download", which never closes the dialog itself.
    AlertDialog(
        // Un obligatorio no se puede cerrar tocando fuera ni con "atrás".
        onDismissRequest = { if (!obligatoria) onDescartar() },
        properties = DialogProperties(
            dismissOnBackPress = !obligatoria,
            dismissOnClickOutside = !obligatoria,
        ),
        icon = { Icon(Icons.Default.SystemUpdate, contentDescription = null) },
        title = {
            Text(
                text = if (obligatoria) "Actualización requerida" else "Actualización disponible",
                fontWeight = FontWeight.Bold,
            )
        },
        text = {
            Column {
                Text("Versión $versionName")
                // A blank message adds neither the text nor its spacer, so only the version line
                // remains.
                if (mensaje.isNotBlank()) {
                    Spacer(Modifier.height(8.dp))
                    Text(mensaje, style = MaterialTheme.typography.bodyMedium)
                }
                if (obligatoria) {
                    Spacer(Modifier.height(8.dp))
                    Text(
                        "Esta actualización es obligatoria para continuar usando la app.",
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.error,
                    )
                }
            }
        },
        confirmButton = {
            TextButton(
                onClick = {
                    // ACTION_VIEW abre la URL de descarga para que el usuario
                    // descargue e instale. (Se dispara directo, sin ventana de elección.)
                    context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(urlDescarga)))
                },
            ) { Text("Descargar") }
        },
        dismissButton = {
            if (!obligatoria) {
                // The "Later" button calls the same onDescartar as dismissing the dialog. Closing
                // it is left to the caller, who must stop showing it.
                TextButton(onClick = onDescartar) { Text("Más tarde") }
            }
        },
    )
}
