/*
 * Holds small composables shared across screens. ProductoFila lays out a clickable row around
 * Portada, which shows a rounded remote image or a blank rounded box. Estrellas and Campo are
 * stateless inputs that report changes through callbacks and hold no value of their own. AlVolver
 * uses saved state to tell a screen's first showing apart from a return to it.
 */
package gt.luisalbizures.cumbrechapin.ui.common

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.StarBorder
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import gt.luisalbizures.cumbrechapin.domain.model.Producto

/** Fila de un producto con su portada, título y precio; [extra] va debajo del precio. */
@Composable
fun ProductoFila(
    producto: Producto,
    urlPortada: String?,
    onClick: () -> Unit,
    extra: @Composable () -> Unit = {},
) {
    Row(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 12.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The fixed 72 dp size keeps every row's image area the same whether or not a cover URL
        // exists.
        Portada(urlPortada, producto.titulo, Modifier.size(72.dp))
        Spacer(Modifier.width(12.dp))
        Column {
            Text(producto.titulo, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
            Text(producto.precioFormateado, color = MaterialTheme.colorScheme.primary)
            // extra defaults to an empty composable, so rows without extra content add nothing
            // below the price.
            extra()
        }
    }
}

/** Imagen remota; sin URL, un recuadro liso del color de superficie. */
@Composable
fun Portada(url: String?, descripcion: String, modifier: Modifier) {
    // Clipping before the background or the image gives both variants the same 8 dp rounded
    // corners, on top of whatever size the caller's modifier sets.
    val forma = modifier.clip(RoundedCornerShape(8.dp))
    if (url == null) Box(forma.background(MaterialTheme.colorScheme.surfaceVariant))
    else AsyncImage(model = url, contentDescription = descripcion, modifier = forma, contentScale = ContentScale.Crop)
}

/** Cinco estrellas; tocar la n-ésima fija el puntaje en n. */
@Composable
fun Estrellas(puntaje: Int, onPuntaje: (Int) -> Unit) {
    Row {
        // n <= puntaje decides the fill. With puntaje 3, stars 1 to 3 are filled and 4 to 5 are
        // outlined; 0 leaves all outlined, and anything above 5 fills all. A tap reports the
        // star's index even when it equals the current score, so this row cannot clear a score.
        for (n in 1..5) {
            IconButton(onClick = { onPuntaje(n) }) {
                Icon(
                    if (n <= puntaje) Icons.Filled.Star else Icons.Filled.StarBorder,
                    contentDescription = "$n estrellas",
                    tint = MaterialTheme.colorScheme.primary,
                )
            }
        }
    }
}

/** Campo de formulario de una línea con su etiqueta. */
@Composable
fun Campo(etiqueta: String, valor: String, teclado: KeyboardType = KeyboardType.Text, onCambio: (String) -> Unit) {
    // The caller owns the text: unless onCambio updates valor, the field will not show typed
    // characters.
    OutlinedTextField(
        value = valor,
        onValueChange = onCambio,
        label = { Text(etiqueta) },
        keyboardOptions = KeyboardOptions(keyboardType = teclado),
        modifier = Modifier.fillMaxWidth(),
    )
}

/** Runs [accion] each time the screen comes back into view (back from another route), not on its first showing. */
@Composable
fun AlVolver(accion: () -> Unit) {
    // rememberSaveable keeps the flag in the back stack entry's saved state, so it survives
    // leaving the route and coming back, while the LaunchedEffect restarts on each new
    // composition.
    var vuelta by rememberSaveable { mutableStateOf(false) }
    LaunchedEffect(Unit) {
        // On the first showing the flag is still false, so accion is skipped and the flag is then
        // set. Every later composition, after a return, finds it true and runs accion.
        if (vuelta) accion()
        vuelta = true
    }
}
