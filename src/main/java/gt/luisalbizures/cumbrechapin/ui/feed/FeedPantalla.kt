/*
 * Holds the main feed screen and the sheet for rating a seller. FeedPantalla collects many
 * separate flows from FeedViewModel, plus session and login state from AuthViewModel. It lays out
 * search, category chips, an optional rating banner and a pull-to-refresh list whose first item is
 * the exploration carousel. The update dialog, login-error dialog and rating sheet are drawn after
 * the Scaffold. The rating sheet uses a keyed CalificarVendedorViewModel and reports success
 * through onEnviado, so the feed can close the sheet and update its banner.
 */
package gt.luisalbizures.cumbrechapin.ui.feed

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.FilterChip
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import gt.luisalbizures.cumbrechapin.ui.auth.AuthViewModel
import gt.luisalbizures.cumbrechapin.ui.common.ActualizacionDialog
import gt.luisalbizures.cumbrechapin.ui.common.AlVolver
import gt.luisalbizures.cumbrechapin.ui.common.BannerSinConexion
import gt.luisalbizures.cumbrechapin.ui.common.Estrellas
import gt.luisalbizures.cumbrechapin.ui.common.Portada
import gt.luisalbizures.cumbrechapin.ui.common.ProductoFila
import gt.luisalbizures.cumbrechapin.ui.feed.carrusel.CarruselExploracion
import gt.luisalbizures.cumbrechapin.ui.feed.carrusel.DestinoCard
import io.github.jan.supabase.auth.status.SessionStatus
import org.koin.androidx.compose.koinViewModel
import org.koin.core.parameter.parametersOf
import gt.luisalbizures.cumbrechapin.ui.feed.`ComposableSingletons$FeedScreenKt` as Piezas

/**
 * Feed principal: buscador, categorías, carrusel, productos activos, aviso de actualización y
 * banner de compra pendiente de calificar. [onNavegar] recibe nombres de ruta.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun FeedPantalla(
    onAbrirProducto: (String) -> Unit,
    onNavegar: (String) -> Unit,
    viewModel: FeedViewModel = koinViewModel(),
    authViewModel: AuthViewModel = koinViewModel(),
) {
    val context = LocalContext.current
    val state by viewModel.state.collectAsStateWithLifecycle()
    val query by viewModel.query.collectAsStateWithLifecycle()
    val categorias by viewModel.categorias.collectAsStateWithLifecycle()
    val categoriaId by viewModel.categoriaId.collectAsStateWithLifecycle()
    val pendiente by viewModel.pendienteCalificar.collectAsStateWithLifecycle()
    val actualizacion by viewModel.actualizacionDisponible.collectAsStateWithLifecycle()
    val sesion by authViewModel.sessionStatus.collectAsStateWithLifecycle()
    val login by authViewModel.loginState.collectAsStateWithLifecycle()
    // Held with plain remember: the rating sheet's open flag is reset only by dismissal or
    // onEnviado, and it is lost if the activity is recreated.
    var calificando by remember { mutableStateOf(false) }

    // Al abrir el feed y con cada cambio de sesión (p. ej. tras iniciarla).
    LaunchedEffect(sesion) { viewModel.cargarPendientesCalificacion() }
    // Skips the first showing and refreshes the feed each time the user returns from another
    // route.
    AlVolver(viewModel::refresh)

    Scaffold(
        topBar = {
            TopAppBar(
                title = Piezas.titulo,
                actions = {
                    IconButton(onClick = { onNavegar("perfil") }, content = Piezas.iconoMiPerfil)
                    IconButton(onClick = { onNavegar("favoritos") }, content = Piezas.iconoMisFavoritos)
                    IconButton(onClick = { onNavegar("mis-publicaciones") }, content = Piezas.iconoMisPublicaciones)
                    if (sesion is SessionStatus.Authenticated) {
                        // Any status other than Authenticated, including while the session is
                        // still being resolved, shows the sign-in action instead.
                        IconButton(onClick = { authViewModel.signOut(context) }, content = Piezas.iconoCerrarSesion)
                    } else {
                        IconButton(onClick = { authViewModel.signInWithGoogle(context) }, content = Piezas.iconoIniciarSesion)
                    }
                },
            )
        },
        floatingActionButton = {
            ExtendedFloatingActionButton(
                onClick = { onNavegar("publicar") },
                icon = Piezas.iconoPublicar,
                text = Piezas.textoPublicar,
            )
        },
    ) { padding ->
        Column(Modifier.padding(padding).fillMaxSize()) {
            BannerSinConexion()
            // The field is driven entirely by the query flow: each keystroke goes to
            // onQueryChange, and the field shows whatever the view model emits back. The clear
            // icon exists only for a non-empty query, and it sends an empty string down the same
            // path as typing.
            OutlinedTextField(
                value = query,
                onValueChange = viewModel::onQueryChange,
                placeholder = { Text("Buscar equipo") },
                singleLine = true,
                trailingIcon = if (query.isEmpty()) null else {
                    { IconButton(onClick = { viewModel.onQueryChange("") }, content = Piezas.iconoLimpiar) }
                },
                modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 4.dp),
            )
            LazyRow(contentPadding = PaddingValues(horizontal = 12.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                item {
                    // This leading chip stands for no category. It is selected when categoriaId is
                    // null, and tapping it passes null to clear the filter.
                    FilterChip(
                        selected = categoriaId == null,
                        onClick = { viewModel.onCategoriaSeleccionada(null) },
                        label = Piezas.textoTodas,
                    )
                }
                // Category ids are keys and must be unique; a chip is selected only when its id
                // equals categoriaId.
                items(categorias, key = { it.id }) { c ->
                    FilterChip(
                        selected = categoriaId == c.id,
                        onClick = { viewModel.onCategoriaSeleccionada(c.id) },
                        label = { Text(c.nombre) },
                    )
                }
            }
            // The banner appears only while the view model holds a pending purchase. Each of its
            // three buttons calls a different method.
            pendiente?.let { p ->
                Card(Modifier.fillMaxWidth().padding(12.dp)) {
                    Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
                        Portada(p.urlPortada, p.producto.titulo, Modifier.size(56.dp))
                        Spacer(Modifier.width(12.dp))
                        Column {
                            Text("¿Cómo te fue con tu compra?", fontWeight = FontWeight.Bold)
                            // With vendedorNombre null the line reads, for example, "Mochila ·
                            // vendido por el vendedor".
                            Text("${p.producto.titulo} · vendido por ${p.vendedorNombre ?: "el vendedor"}")
                            Row {
                                // Only opens the sheet; the rating itself is sent from
                                // CalificarVendedorContenido.
                                TextButton(onClick = { calificando = true }) { Text("Calificar") }
                                TextButton(onClick = viewModel::rechazarMarcacionComoComprador) { Text("No lo compré") }
                                TextButton(onClick = viewModel::descartarBannerCalificacion) { Text("Ahora no") }
                            }
                        }
                    }
                }
            }
            // The refresh indicator follows the Loading state, so every load, including the first,
            // shows it alongside the spinner item below.
            PullToRefreshBox(
                isRefreshing = state is FeedViewModel.UiState.Loading,
                onRefresh = viewModel::refresh,
                modifier = Modifier.fillMaxSize(),
            ) {
                LazyColumn(Modifier.fillMaxSize()) {
                    item {
                        // The carousel is the first list item in every feed state. Internal
                        // destinations go to onNavegar as route names, and external ones open as
                        // an ACTION_VIEW intent.
                        CarruselExploracion(onCardClick = { card ->
                            when (val destino = card.destino) {
                                is DestinoCard.RutaInterna -> onNavegar(destino.ruta)
                                is DestinoCard.UrlExterna ->
                                    context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(destino.url)))
                            }
                        })
                    }
                    when (val s = state) {
                        FeedViewModel.UiState.Loading -> item {
                            Box(Modifier.fillMaxWidth().padding(24.dp), Alignment.Center) { CircularProgressIndicator() }
                        }
                        is FeedViewModel.UiState.Error -> item {
                            Column(Modifier.fillMaxWidth().padding(24.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                                Text(s.mensaje, color = MaterialTheme.colorScheme.error)
                                // Error retries through reintentar, while pull-to-refresh and
                                // returns use refresh.
                                Button(onClick = viewModel::reintentar, content = Piezas.textoReintentar)
                            }
                        }
                        is FeedViewModel.UiState.Success -> {
                            // An empty Success shows only this message; the items call that
                            // follows then adds nothing.
                            if (s.items.isEmpty()) item { Text("No hay productos para mostrar.", Modifier.padding(24.dp)) }
                            // Product ids key the items and must be unique.
                            items(s.items, key = { it.producto.id }) { item ->
                                ProductoFila(item.producto, item.urlPortada, onClick = { onAbrirProducto(item.producto.id) })
                            }
                        }
                    }
                }
            }
        }
    }

    // Shown while actualizacion is non-null; the dialog receives the update's fields and
    // descartarActualizacion.
    actualizacion?.let { v ->
        ActualizacionDialog(v.versionName, v.mensaje, v.urlDescarga, v.obligatoria, viewModel::descartarActualizacion)
    }
    (login as? AuthViewModel.LoginUiState.Error)?.let { error ->
        AlertDialog(
            onDismissRequest = authViewModel::clearError,
            title = { Text("No se pudo iniciar sesión") },
            text = { Text(error.mensaje) },
            confirmButton = { TextButton(onClick = authViewModel::clearError) { Text("Aceptar") } },
        )
    }
    // A local copy so pendiente can be smart-cast. If the pending purchase becomes null, the sheet
    // disappears even while calificando is still true.
    val p = pendiente
    if (calificando && p != null) {
        ModalBottomSheet(onDismissRequest = { calificando = false }) {
            // On success the sheet is closed first, then the view model is told the rating was
            // sent.
            CalificarVendedorContenido(p.producto.id, p.producto.vendedorId, onEnviado = {
                calificando = false
                viewModel.bannerCalificacionEnviado()
            })
        }
    }
}

/** Contenido de la hoja para calificar al vendedor de una compra. */
@Composable
private fun CalificarVendedorContenido(productoId: String, vendedorId: String, onEnviado: () -> Unit) {
    // Keyed by product and scoped to the feed's back stack entry, so the same view model and its
    // state are reused if the sheet reopens for the same purchase.
    val vm: CalificarVendedorViewModel = koinViewModel(key = "calificar-$productoId") { parametersOf(productoId, vendedorId) }
    val s by vm.state.collectAsStateWithLifecycle()
    // Restarts whenever envio changes, and calls onEnviado when the new value is EXITO.
    LaunchedEffect(s.envio) { if (s.envio == CalificarVendedorViewModel.EstadoEnvio.EXITO) onEnviado() }
    Column(Modifier.fillMaxWidth().padding(16.dp)) {
        Text("Calificá al vendedor", style = MaterialTheme.typography.titleLarge)
        // Star taps go straight to setPuntaje; the shown score is always the view model's.
        Estrellas(s.puntaje, vm::setPuntaje)
        OutlinedTextField(
            value = s.comentario,
            onValueChange = vm::cambiarComentario,
            label = { Text("Comentario (opcional)") },
            modifier = Modifier.fillMaxWidth(),
        )
        s.errorMensaje?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        // enabled follows puedeEnviar, and the label switches to "Enviando…" only during ENVIANDO.
        Button(onClick = vm::enviar, enabled = s.puedeEnviar, modifier = Modifier.padding(top = 8.dp)) {
            Text(if (s.envio == CalificarVendedorViewModel.EstadoEnvio.ENVIANDO) "Enviando…" else "Enviar calificación")
        }
    }
}
