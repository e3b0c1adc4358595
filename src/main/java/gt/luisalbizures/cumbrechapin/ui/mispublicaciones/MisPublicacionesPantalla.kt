/*
 * Lists the signed-in seller's products and runs the actions on each one. The screen collects
 * MisPublicacionesViewModel's state and shows one of four things: a spinner, an error with a retry
 * button, an empty message or a keyed list of rows. Two local values, aEliminar and vendiendo,
 * hold the id of the product whose delete dialog or sold sheet is open, and null means neither is
 * shown. Deleting goes through the dialog and then viewModel.eliminar. Selling opens
 * MarcarVendidoSheet, whose own view model moves through its steps from choosing a buyer to
 * success. Closing the sheet in either way clears vendiendo and calls refresh, so the list shows
 * the product's new status.
 */
package gt.luisalbizures.cumbrechapin.ui.mispublicaciones

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SheetState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import gt.luisalbizures.cumbrechapin.domain.model.EstadoPublicacion
import gt.luisalbizures.cumbrechapin.ui.common.AlVolver
import gt.luisalbizures.cumbrechapin.ui.common.Estrellas
import gt.luisalbizures.cumbrechapin.ui.common.ProductoFila
import kotlinx.coroutines.launch
import org.koin.androidx.compose.koinViewModel
import org.koin.core.parameter.parametersOf

/** Mis publicaciones con sus acciones: editar, pausar o reanudar, marcar vendido y eliminar. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MisPublicacionesPantalla(
    onAbrirProducto: (String) -> Unit,
    onEditar: (String) -> Unit,
    onVolver: () -> Unit,
    viewModel: MisPublicacionesViewModel = koinViewModel(),
) {
    // collectAsStateWithLifecycle only collects while the lifecycle is at least STARTED, so the
    // list is not redrawn in the background.
    val state by viewModel.state.collectAsStateWithLifecycle()
    // Id of the product waiting for delete confirmation. remember keeps it across recompositions
    // but not across configuration changes, so an open dialog closes on rotation.
    var aEliminar by remember { mutableStateOf<String?>(null) }
    // Id of the product whose mark-as-sold sheet is open. Only the Vendido button of an ACTIVO
    // item sets it.
    var vendiendo by remember { mutableStateOf<String?>(null) }
    AlVolver(viewModel::refresh)
    Scaffold(topBar = {
        TopAppBar(
            title = { Text("Mis publicaciones") },
            navigationIcon = { IconButton(onClick = onVolver) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Volver") } },
        )
    }) { padding ->
        Box(Modifier.padding(padding).fillMaxSize()) {
            // Binding state to s allows the is-checks to smart-cast, because a delegated property
            // cannot be smart-cast.
            when (val s = state) {
                MisPublicacionesViewModel.UiState.Loading -> CircularProgressIndicator(Modifier.align(Alignment.Center))
                is MisPublicacionesViewModel.UiState.Error -> Column(Modifier.align(Alignment.Center), horizontalAlignment = Alignment.CenterHorizontally) {
                    Text(s.mensaje, color = MaterialTheme.colorScheme.error)
                    // Retry reruns the whole load, which first sets the state back to Loading.
                    Button(onClick = viewModel::refresh) { Text("Reintentar") }
                }
                is MisPublicacionesViewModel.UiState.Success ->
                    if (s.items.isEmpty()) Text("Todavía no publicaste nada.", Modifier.align(Alignment.Center))
                    else LazyColumn {
                        // Keying by product id keeps each row's identity when an item disappears
                        // or moves after a refresh.
                        items(s.items, key = { it.producto.id }) { item ->
                            val p = item.producto
                            // The trailing lambda given to ProductoFila supplies this row's status
                            // label and action buttons.
                            ProductoFila(p, item.urlPortada, onClick = { onAbrirProducto(p.id) }) {
                                Text(p.estadoPublicacion.displayName, style = MaterialTheme.typography.labelMedium)
                                Row {
                                    TextButton(onClick = { onEditar(p.id) }) { Text("Editar") }
                                    // The buttons depend on status: ACTIVO offers Pausar and
                                    // Vendido, PAUSADO offers Reanudar, and any other status shows
                                    // only Editar and Eliminar.
                                    when (p.estadoPublicacion) {
                                        EstadoPublicacion.ACTIVO -> {
                                            TextButton(onClick = { viewModel.pausar(p.id) }) { Text("Pausar") }
                                            // Selling does not call the view model here. It only
                                            // stores the id, which opens the sheet further down.
                                            TextButton(onClick = { vendiendo = p.id }) { Text("Vendido") }
                                        }
                                        EstadoPublicacion.PAUSADO ->
                                            TextButton(onClick = { viewModel.reanudar(p.id) }) { Text("Reanudar") }
                                        else -> Unit
                                    }
                                    // Deleting is offered for every status and is held back for
                                    // the confirmation dialog by storing the id.
                                    TextButton(onClick = { aEliminar = p.id }) { Text("Eliminar") }
                                }
                            }
                        }
                    }
            }
        }
    }
    // The dialog exists only while aEliminar is non-null. The confirm button uses the id captured
    // by let, so clearing aEliminar first still deletes the right product.
    aEliminar?.let { id ->
        AlertDialog(
            onDismissRequest = { aEliminar = null },
            title = { EliminarProductoTitulo() },
            text = { EliminarProductoMensaje() },
            confirmButton = { TextButton(onClick = { aEliminar = null; viewModel.eliminar(id) }) { ConfirmarEliminarBoton() } },
            dismissButton = { TextButton(onClick = { aEliminar = null }) { CancelarBoton() } },
        )
    }
    // The sheet is composed only while vendiendo holds an id. Dismissing it and closing it from
    // the success step both clear the id and call refresh, because a sale may have changed the
    // product's status.
    vendiendo?.let { id ->
        val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
        ModalBottomSheet(onDismissRequest = { vendiendo = null; viewModel.refresh() }, sheetState = sheetState) {
            MarcarVendidoSheet(id, sheetState, onCerrado = { vendiendo = null; viewModel.refresh() })
        }
    }
}

/** Marcar vendido: elegir comprador (o "sin identificar"), calificarlo y enviar. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MarcarVendidoSheet(productoId: String, sheetState: SheetState, onCerrado: () -> Unit) {
    // The key contains the product id, so each product gets its own MarcarVendidoViewModel built
    // with productoId. Reopening the sheet for the same product under the same owner returns the
    // existing instance with its previous state.
    val vm: MarcarVendidoViewModel = koinViewModel(key = "vender-$productoId") { parametersOf(productoId) }
    val s by vm.state.collectAsStateWithLifecycle()
    // This scope belongs to the sheet's composable and runs hideSheet and onCerrado one after the
    // other.
    val scope = rememberCoroutineScope()
    Column(Modifier.fillMaxWidth().padding(16.dp)) {
        // The view model's paso picks the step shown: choosing the buyer, rating, sending or
        // success.
        when (s.paso) {
            MarcarVendidoViewModel.Paso.ELEGIR_COMPRADOR -> {
                Text("¿A quién se lo vendiste?", style = MaterialTheme.typography.titleLarge)
                OutlinedTextField(
                    value = s.texto,
                    onValueChange = CambiarTextoRef(vm),
                    label = { Text("Nombre o teléfono del comprador") },
                    modifier = Modifier.fillMaxWidth(),
                )
                // A spinner appears while a buyer search runs, and any results are still listed
                // under it.
                if (s.buscando) CircularProgressIndicator()
                val elegir = ElegirCompradorRef(vm)
                // Tapping a search result passes that profile to elegir.
                s.resultadosBusqueda.forEach { perfil ->
                    ListItem(
                        headlineContent = { Text(perfil.nombreVisible) },
                        supportingContent = perfil.telefono?.let { { Text(it) } },
                        modifier = Modifier.clickable { elegir(perfil) },
                    )
                }
                // Once a buyer is chosen, a row names them and offers a button to clear the
                // choice.
                s.compradorElegido?.let { c ->
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text("Comprador: ${c.nombreVisible}")
                        IconButton(onClick = LimpiarCompradorElegidoRef(vm)) { Icon(Icons.Filled.Clear, "Quitar comprador") }
                    }
                }
                TextButton(onClick = MarcarSinIdentificarCompradorRef(vm)) { Text("Vendido sin identificar comprador") }
                // Continuar is enabled only while the state's puedeContinuarPaso1 is true.
                Button(onClick = AvanzarDePaso1Ref(vm), enabled = s.puedeContinuarPaso1) { Text("Continuar") }
            }
            MarcarVendidoViewModel.Paso.CALIFICAR -> {
                // Falls back to "tu comprador" when no buyer is chosen.
                Text("Calificá a ${s.compradorElegido?.nombreVisible ?: "tu comprador"}", style = MaterialTheme.typography.titleLarge)
                Estrellas(s.puntaje, SetPuntajeRef(vm))
                OutlinedTextField(
                    value = s.comentario,
                    onValueChange = CambiarComentarioRef(vm),
                    label = { Text("Comentario (opcional)") },
                    modifier = Modifier.fillMaxWidth(),
                )
                Button(onClick = EnviarRef(vm)) { Text("Enviar") }
            }
            // While sending, only a spinner is shown, so neither Enviar nor Continuar can be
            // pressed again.
            MarcarVendidoViewModel.Paso.ENVIANDO -> CircularProgressIndicator()
            MarcarVendidoViewModel.Paso.EXITO -> {
                Text("Producto marcado como vendido.", style = MaterialTheme.typography.titleLarge)
                // hideSheet runs before onCerrado in the same coroutine, so the parent clears
                // vendiendo and refreshes only after hideSheet returns.
                Button(onClick = { scope.launch { hideSheet(sheetState); onCerrado() } }) { Text("Cerrar") }
            }
        }
        // The error message sits below whichever step is shown, including sending and success.
        s.errorMensaje?.let { Text(it, color = MaterialTheme.colorScheme.error) }
    }
}
