/*
 * Lists the user's favorite products. The screen collects MisFavoritosViewModel's state and shows
 * a spinner, an error with retry, an empty message, or one ProductoFila per item that opens the
 * product by id. AlVolver reloads the list whenever the user comes back from another route, so
 * changes made elsewhere, such as on the detail screen, appear on return. The title, back icon and
 * retry text come from Piezas.
 */
package gt.luisalbizures.cumbrechapin.ui.favoritos

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import gt.luisalbizures.cumbrechapin.ui.common.AlVolver
import gt.luisalbizures.cumbrechapin.ui.common.ProductoFila
import org.koin.androidx.compose.koinViewModel
import gt.luisalbizures.cumbrechapin.ui.favoritos.`ComposableSingletons$MisFavoritosScreenKt` as Piezas

/** Mis favoritos: cada producto con portada, título y precio; tocarlo abre su detalle. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MisFavoritosPantalla(
    onAbrirProducto: (String) -> Unit,
    onVolver: () -> Unit,
    viewModel: MisFavoritosViewModel = koinViewModel(),
) {
    val state by viewModel.state.collectAsStateWithLifecycle()
    // Skipped on the first showing; refresh runs on each return to this route.
    AlVolver(viewModel::refresh)
    Scaffold(topBar = {
        TopAppBar(
            title = Piezas.titulo,
            navigationIcon = { IconButton(onClick = onVolver, content = Piezas.iconoVolver) },
        )
    }) { padding ->
        Box(Modifier.padding(padding).fillMaxSize()) {
            when (val s = state) {
                MisFavoritosViewModel.UiState.Loading -> CircularProgressIndicator(Modifier.align(Alignment.Center))
                is MisFavoritosViewModel.UiState.Error -> Column(Modifier.align(Alignment.Center), horizontalAlignment = Alignment.CenterHorizontally) {
                    Text(s.mensaje, color = MaterialTheme.colorScheme.error)
                    // Retry reuses refresh, the same call that runs on return.
                    Button(onClick = viewModel::refresh, content = Piezas.textoReintentar)
                }
                is MisFavoritosViewModel.UiState.Success ->
                    if (s.items.isEmpty()) Text("Todavía no tenés favoritos.", Modifier.align(Alignment.Center))
                    else LazyColumn {
                        // Keyed by product id, so a product must appear at most once in items.
                        items(s.items, key = { it.producto.id }) {
                            ProductoFila(it.producto, it.urlPortada, onClick = { onAbrirProducto(it.producto.id) })
                        }
                    }
            }
        }
    }
}
