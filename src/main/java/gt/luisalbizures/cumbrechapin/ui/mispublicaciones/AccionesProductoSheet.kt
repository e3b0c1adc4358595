/*
 * Supplies the fixed Spanish texts for confirming a product deletion: a title, a warning message
 * and confirm and cancel labels, each as its own composable.
 */
package gt.luisalbizures.cumbrechapin.ui.mispublicaciones

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
fun EliminarProductoTitulo() {
    Text("¿Eliminar producto?")
}

@Composable
fun EliminarProductoMensaje() {
    Text("Esta acción no se puede deshacer fácilmente. La publicación dejará de aparecer en el Feed.")
}

@Composable
fun RowScope.ConfirmarEliminarBoton() {
    // The error color is read from the current MaterialTheme, so it follows whichever color scheme
    // is active.
    Text("Sí, eliminar", color = MaterialTheme.colorScheme.error)
}

@Composable
fun RowScope.CancelarBoton() {
    Text("Cancelar")
}
