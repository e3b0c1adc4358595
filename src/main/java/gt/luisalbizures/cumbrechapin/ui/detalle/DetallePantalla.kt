/*
 * Shows a product's detail screen and its report sheet. DetallePantalla gets a DetalleViewModel
 * built for the product id and renders its state: a spinner, an error with retry, or the images,
 * price, optional attributes, seller card and actions. Favorite and share sit in the top bar, and
 * share appears only once data has loaded. Sharing and WhatsApp contact both also notify the view
 * model. The report sheet uses a second view model, keyed by the product id, and renders motive
 * choice, description, send status and errors from its state.
 */
package gt.luisalbizures.cumbrechapin.ui.detalle

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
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
import gt.luisalbizures.cumbrechapin.domain.model.MotivoReporte
import gt.luisalbizures.cumbrechapin.ui.common.CompartirProducto
import gt.luisalbizures.cumbrechapin.ui.common.Portada
import org.koin.androidx.compose.koinViewModel
import org.koin.core.parameter.parametersOf

/** Detalle de un producto: imágenes, datos, vendedor, favorito, WhatsApp, compartir y reporte. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DetallePantalla(productoId: String, onVolver: () -> Unit) {
    // Scoped to the detalle route's back stack entry, so a product keeps its view model while that
    // destination is on the stack.
    val vm: DetalleViewModel = koinViewModel { parametersOf(productoId) }
    val state by vm.state.collectAsStateWithLifecycle()
    val esFavorito by vm.esFavorito.collectAsStateWithLifecycle()
    val context = LocalContext.current
    // Held with plain remember, so the report sheet's open flag is lost if the activity is
    // recreated.
    var reportando by remember { mutableStateOf(false) }
    // A local copy of the delegated state, so the when branches and the share action can
    // smart-cast it to a concrete UiState.
    val s = state

    Scaffold(topBar = {
        TopAppBar(
            title = { Text("Detalle") },
            navigationIcon = { IconButton(onClick = onVolver) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Volver") } },
            actions = {
                IconButton(onClick = vm::toggleFavorito) {
                    // The favorite toggle is available in every state, including Loading and
                    // Error.
                    Icon(
                        if (esFavorito) Icons.Filled.Favorite else Icons.Filled.FavoriteBorder,
                        if (esFavorito) "Quitar de favoritos" else "Agregar a favoritos",
                    )
                }
                if (s is DetalleViewModel.UiState.Success) {
                    // Shown only in Success, because sharing needs the loaded producto. The share
                    // sheet opens first, then the event is registered.
                    IconButton(onClick = {
                        CompartirProducto.compartir(context, s.producto)
                        vm.registrarCompartido()
                    }) { Icon(Icons.Filled.Share, "Compartir") }
                }
            },
        )
    }) { padding ->
        Box(Modifier.padding(padding).fillMaxSize()) {
            when (s) {
                DetalleViewModel.UiState.Loading -> CircularProgressIndicator(Modifier.align(Alignment.Center))
                is DetalleViewModel.UiState.Error -> Column(Modifier.align(Alignment.Center), horizontalAlignment = Alignment.CenterHorizontally) {
                    Text(s.mensaje, color = MaterialTheme.colorScheme.error)
                    Button(onClick = CargarReference(vm)) { Text("Reintentar") }
                }
                is DetalleViewModel.UiState.Success -> Column(Modifier.verticalScroll(rememberScrollState()).padding(16.dp)) {
                    val p = s.producto
                    LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // Labels are 1-based; for example, the first of three images is described
                        // as "Imagen 1 de 3".
                        itemsIndexed(s.imagenesUrls) { i, url ->
                            Portada(url, "Imagen ${i + 1} de ${s.imagenesUrls.size}", Modifier.size(220.dp))
                        }
                    }
                    Text(p.titulo, style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
                    // Appends " (negociable)" only when precioNegociable is true.
                    Text(p.precioFormateado + if (p.precioNegociable) " (negociable)" else "", style = MaterialTheme.typography.titleLarge)
                    Text(p.estado.displayName)
                    s.categoria?.let { Text("Categoría: ${it.nombre}") }
                    p.descripcion?.let { Text(it, Modifier.padding(vertical = 8.dp)) }
                    // Each pair is shown only when its value is non-null. For example, pesoGramos
                    // 1200 becomes "Peso: 1200 g", and stock always appears because toString never
                    // returns null.
                    listOf(
                        "Marca" to p.marca, "Modelo" to p.modelo, "Peso" to p.pesoGramos?.let { "$it g" },
                        "Talla" to p.talla, "Material" to p.material, "Disponibles" to p.stock.toString(),
                    ).forEach { (etiqueta, valor) -> if (valor != null) Text("$etiqueta: $valor") }
                    // Without a seller, both the card and the WhatsApp button are omitted.
                    s.vendedor?.let { v ->
                        Card(Modifier.fillMaxWidth().padding(vertical = 12.dp)) {
                            Column(Modifier.padding(12.dp)) {
                                Text(v.nombreVisible, fontWeight = FontWeight.Bold)
                                Text(v.tipo.displayName)
                                v.nombreNegocio?.let { Text(it) }
                                v.municipio?.let { Text(it) }
                                Text("Reputación: ${v.reputacionPuntos} puntos")
                            }
                        }
                        // Non-digits are stripped from the phone, so "+1 (234) 567-89" becomes
                        // "123456789". The message is URL-encoded so its quotes and spaces survive
                        // in the text parameter. The contact is registered before the intent is
                        // launched.
                        v.telefono?.let { tel ->
                            Button(onClick = {
                                vm.registrarContactoWhatsApp()
                                val texto = Uri.encode("Hola, me interesa \"${p.titulo}\" (${CompartirProducto.urlDeProducto(p.id)})")
                                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://wa.me/${tel.filter(Char::isDigit)}?text=$texto")))
                            }) { Text("Contactar por WhatsApp") }
                        }
                    }
                    // The report button appears only in Success.
                    OutlinedButton(onClick = { reportando = true }) { Text("Reportar") }
                }
            }
        }
    }
    if (reportando) {
        // Dismissing only hides the sheet. Its view model stays with the back stack entry, so
        // reopening the sheet for the same product shows the earlier selection and send state.
        ModalBottomSheet(onDismissRequest = { reportando = false }) { ReportarProductoContenido(productoId) }
    }
}

/** Hoja de reporte: motivo, descripción y envío. */
@Composable
private fun ReportarProductoContenido(productoId: String) {
    // The key keeps this view model apart from DetalleViewModel in the same store and ties its
    // reuse to the product id.
    val vm: ReportarProductoViewModel = koinViewModel(key = "reportar-$productoId") { parametersOf(productoId) }
    val s by vm.state.collectAsStateWithLifecycle()
    Column(Modifier.fillMaxWidth().padding(16.dp)) {
        Text("Reportar producto", style = MaterialTheme.typography.titleLarge)
        // Both the row and its radio button select the motive, so tapping the text works too.
        MotivoReporte.entries.forEach { m ->
            Row(Modifier.fillMaxWidth().clickable { vm.seleccionarMotivo(m) }, verticalAlignment = Alignment.CenterVertically) {
                RadioButton(selected = s.motivoSeleccionado == m, onClick = { vm.seleccionarMotivo(m) })
                Column {
                    Text(m.displayName)
                    Text(m.descripcionAyuda, style = MaterialTheme.typography.bodySmall)
                }
            }
        }
        // Every edit goes to cambiarDescripcion; the counter only displays the current length
        // against 500.
        OutlinedTextField(
            value = s.descripcion,
            onValueChange = vm::cambiarDescripcion,
            label = { Text("Descripción (opcional)") },
            supportingText = { Text("${s.descripcion.length}/500") },
            modifier = Modifier.fillMaxWidth(),
        )
        // Only ENVIANDO and EXITO show anything here; any other value leaves this spot empty.
        when (s.envio) {
            ReportarProductoViewModel.EstadoEnvio.ENVIANDO -> CircularProgressIndicator()
            ReportarProductoViewModel.EstadoEnvio.EXITO -> Text("Gracias, recibimos tu reporte.")
            else -> Unit
        }
        s.errorMensaje?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        // puedeEnviar comes from the view model's state, so the rules for sending live there.
        Button(onClick = vm::enviar, enabled = s.puedeEnviar) { Text("Enviar reporte") }
    }
}
