/*
 * Form for publishing a new product or editing an existing one. The screen gets a
 * PublicarProductoViewModel built with productoId and renders its state: a spinner while cargando,
 * otherwise the category and condition chips, text fields, the photo strip and the save button.
 * Every change sends a copy of the form to editar. Photos picked from the system picker are
 * compressed first, each successful result goes to agregarFoto, and quitarFoto removes a photo by
 * index. guardar runs the save, and when the state's terminado becomes true an effect calls
 * onVolver to leave the screen.
 */
package gt.luisalbizures.cumbrechapin.ui.publicar

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import coil.compose.AsyncImage
import gt.luisalbizures.cumbrechapin.domain.model.EstadoProducto
import gt.luisalbizures.cumbrechapin.ui.common.Campo
import gt.luisalbizures.cumbrechapin.ui.common.ImageCompression
import kotlinx.coroutines.launch
import org.koin.androidx.compose.koinViewModel
import org.koin.core.parameter.parametersOf

/** Publicar (productoId vacío) o editar un producto, con fotos del selector del sistema. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PublicarProductoPantalla(productoId: String, onVolver: () -> Unit) {
    // There is no key, so the view model is shared per owner and class, and productoId is used
    // only when the instance is first created.
    val vm: PublicarProductoViewModel = koinViewModel { parametersOf(productoId) }
    val s by vm.state.collectAsStateWithLifecycle()
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // The picker returns a list of URIs, which may be empty. Each URI is compressed in turn inside
    // a coroutine, and only successful results are added, so a photo that fails is skipped without
    // a message.
    val elegirFotos = rememberLauncherForActivityResult(ActivityResultContracts.PickMultipleVisualMedia()) { uris ->
        scope.launch {
            // Cada foto se comprime antes de llegar al ViewModel.
            uris.forEach { uri -> ImageCompression.comprimirImagen(context.applicationContext, uri).onSuccess(vm::agregarFoto) }
        }
    }
    // The effect restarts whenever terminado changes and navigates back once it is true.
    LaunchedEffect(s.terminado) { if (s.terminado) onVolver() }
    // f is read once per composition, so every chip and field below copies the same snapshot of
    // the form.
    val f = s.formulario
    Scaffold(topBar = {
        TopAppBar(
            title = { Text(if (s.esEdicion) "Editar producto" else "Publicar producto") },
            navigationIcon = { IconButton(onClick = onVolver) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Volver") } },
        )
    }) { padding ->
        if (s.cargando) {
            // While loading, only the spinner is drawn, and the return skips the form for this
            // composition.
            Box(Modifier.padding(padding).fillMaxWidth(), Alignment.Center) { CircularProgressIndicator() }
            return@Scaffold
        }
        Column(Modifier.padding(padding).verticalScroll(rememberScrollState()).padding(16.dp)) {
            Text("Categoría")
            Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                // Selection compares ids, so the chip whose id equals categoriaId is highlighted.
                s.categorias.forEach { c ->
                    FilterChip(selected = f.categoriaId == c.id, onClick = { vm.editar(f.copy(categoriaId = c.id)) }, label = { Text(c.nombre) })
                }
            }
            Campo("Título", f.titulo) { vm.editar(f.copy(titulo = it)) }
            Campo("Descripción", f.descripcion) { vm.editar(f.copy(descripcion = it)) }
            Campo("Marca", f.marca) { vm.editar(f.copy(marca = it)) }
            Campo("Modelo", f.modelo) { vm.editar(f.copy(modelo = it)) }
            // Numeric values stay as text in the form. The keyboard type only suggests digits and
            // does not filter what is typed.
            Campo("Peso (gramos)", f.pesoGramos, KeyboardType.Number) { vm.editar(f.copy(pesoGramos = it)) }
            Campo("Talla", f.talla) { vm.editar(f.copy(talla = it)) }
            Campo("Material", f.material) { vm.editar(f.copy(material = it)) }
            Text("Estado")
            Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                EstadoProducto.entries.forEach { e ->
                    FilterChip(selected = f.estado == e, onClick = { vm.editar(f.copy(estado = e)) }, label = { Text(e.displayName) })
                }
            }
            // The price is also text, with a decimal keyboard suggested.
            Campo("Precio (Q)", f.precio, KeyboardType.Decimal) { vm.editar(f.copy(precio = it)) }
            Row(verticalAlignment = Alignment.CenterVertically) {
                Checkbox(checked = f.negociable, onCheckedChange = { vm.editar(f.copy(negociable = it)) })
                Text("Precio negociable")
            }
            Campo("Disponibles", f.stock, KeyboardType.Number) { vm.editar(f.copy(stock = it)) }
            LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Photos are addressed by index, so removing one shifts the number shown on every
                // photo after it.
                itemsIndexed(s.fotos) { i, foto ->
                    Box {
                        // A photo with a url loads from it, and one without a url is shown from
                        // its compressed bytes.
                        AsyncImage(foto.url ?: foto.bytes, "Foto ${i + 1}", Modifier.size(96.dp), contentScale = ContentScale.Crop)
                        IconButton(onClick = { vm.quitarFoto(i) }, modifier = Modifier.align(Alignment.TopEnd)) {
                            Icon(Icons.Filled.Clear, "Quitar foto ${i + 1}")
                        }
                    }
                }
            }
            // ImageOnly limits the picker to images, while the multiple-media contract allows
            // choosing several at once.
            OutlinedButton(onClick = {
                elegirFotos.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
            }) { Text("Agregar fotos") }
            s.errorMensaje?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            // Disabled while saving, and the label also tells creating apart from editing.
            Button(onClick = vm::guardar, enabled = !s.guardando) {
                Text(if (s.guardando) "Guardando…" else if (s.esEdicion) "Guardar cambios" else "Publicar")
            }
        }
    }
}
