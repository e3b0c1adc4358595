/*
 * Holds the two screens of the volcano atlas. The list screen collects the selected filter from
 * AtlasVolcanicoViewModel, shows one chip per Filtro entry, asks the view model for the matching
 * volcanoes and reports a tap by its numero. The detail screen gets a view model built for that
 * numero and renders the volcano and a remote image with loading and empty states. Its
 * previous/next buttons call the view model instead of navigating. Both screens share resumen for
 * the one-line summary.
 */
package gt.luisalbizures.cumbrechapin.ui.atlas

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import coil.compose.AsyncImage
import gt.luisalbizures.cumbrechapin.domain.model.Volcan
import org.koin.androidx.compose.koinViewModel
import org.koin.core.parameter.parametersOf

/**
 * Formats the height with the default locale's grouping separator; for example, msnm 4000 in an
 * English locale gives "4,000 msnm · " followed by the department and the state's display name.
 */
private fun Volcan.resumen() = "${"%,d".format(msnm)} msnm · $departamento · ${estado.displayName}"

/** Atlas volcánico: filtros y la lista de volcanes; tocar uno abre su detalle. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AtlasVolcanicoPantalla(onAbrirVolcan: (Int) -> Unit, onVolver: () -> Unit, viewModel: AtlasVolcanicoViewModel = koinViewModel()) {
    // Collecting with the lifecycle stops updates while the screen is not at least started. Each
    // new filter recomposes this function and refreshes the remembered list below.
    val filtro by viewModel.filtro.collectAsStateWithLifecycle()
    // lista() lee el filtro actual, así que se vuelve a pedir cuando el filtro cambia.
    val volcanes = remember(filtro) { viewModel.lista() }
    Scaffold(topBar = {
        TopAppBar(
            title = { Text("Atlas volcánico") },
            navigationIcon = { IconButton(onClick = onVolver) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Volver") } },
        )
    }) { padding ->
        Column(Modifier.padding(padding)) {
            LazyRow(contentPadding = PaddingValues(horizontal = 12.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Adds one chip per enum constant, in declaration order. A chip is selected only
                // when it equals the current filter, and tapping it hands that constant to
                // seleccionarFiltro.
                items(AtlasVolcanicoViewModel.Filtro.entries) { f ->
                    FilterChip(selected = filtro == f, onClick = { viewModel.seleccionarFiltro(f) }, label = { Text(f.displayName) })
                }
            }
            LazyColumn {
                // numero is the item key, so numbers must be unique within the list, because a
                // lazy list rejects duplicate keys.
                items(volcanes, key = { it.numero }) { v ->
                    ListItem(
                        headlineContent = { Text("${v.numero}. ${v.nombre}") },
                        supportingContent = { Text(v.resumen()) },
                        modifier = Modifier.clickable { onAbrirVolcan(v.numero) },
                    )
                }
            }
        }
    }
}

/** Detalle de un volcán con su imagen de Wikipedia y anterior/siguiente. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun VolcanDetallePantalla(numero: Int, onVolver: () -> Unit) {
    // The view model is created with numero as a parameter and scoped to this back stack entry, so
    // each volcan/{numero} destination keeps its own instance.
    val vm: VolcanDetalleViewModel = koinViewModel { parametersOf(numero) }
    val v by vm.volcan.collectAsStateWithLifecycle()
    val url by vm.urlImagen.collectAsStateWithLifecycle()
    val cargando by vm.cargandoImagen.collectAsStateWithLifecycle()
    Scaffold(topBar = {
        TopAppBar(
            title = { Text(v.nombre) },
            navigationIcon = { IconButton(onClick = onVolver) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Volver") } },
        )
    }) { padding ->
        Column(Modifier.padding(padding).verticalScroll(rememberScrollState()).padding(16.dp)) {
            Box(
                Modifier.fillMaxWidth().height(220.dp).background(MaterialTheme.colorScheme.surfaceVariant),
                contentAlignment = Alignment.Center,
            ) {
                // Copied to a local val because url is a delegated property, which Kotlin cannot
                // smart-cast to non-null inside the when.
                val imagen = url
                when {
                    // Loading takes precedence over a known URL. Only after loading ends does a
                    // null URL show the placeholder text.
                    cargando -> CircularProgressIndicator()
                    imagen != null -> AsyncImage(imagen, "Imagen de ${v.nombre}", Modifier.fillMaxWidth().height(220.dp), contentScale = ContentScale.Crop)
                    else -> Text("Sin imagen", color = MaterialTheme.colorScheme.onSurfaceVariant)
                }
            }
            Text("${v.numero}. ${v.nombre}", style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
            Text(v.resumen())
            Text(v.detalle, Modifier.padding(vertical = 8.dp))
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                // These buttons act on the view model, not the route, so the nav argument keeps
                // the numero first opened and back returns to whatever screen opened this one.
                // enabled is read again on every recomposition.
                Button(onClick = vm::anterior, enabled = vm.tieneAnterior) { Text("Anterior") }
                Button(onClick = vm::siguiente, enabled = vm.tieneSiguiente) { Text("Siguiente") }
            }
        }
    }
}
