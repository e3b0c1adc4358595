/*
 * Shows and edits the signed-in user's profile from MiPerfilViewModel's state. It renders a
 * spinner while loading, an error with retry when the profile or its edit copy is missing, or
 * otherwise a scrolling form. Each field edit builds a copy of the current CambiosPerfil and hands
 * it to editar. Nothing is stored until Guardar calls guardar, after which the view model replaces
 * both the profile and the edit copy with the row the server returns.
 */
package gt.luisalbizures.cumbrechapin.ui.perfil

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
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
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import gt.luisalbizures.cumbrechapin.domain.model.TipoPerfil
import gt.luisalbizures.cumbrechapin.ui.common.Campo
import org.koin.androidx.compose.koinViewModel

/** Mi perfil: la fila propia, editable, y su reputación. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MiPerfilPantalla(onVolver: () -> Unit, viewModel: MiPerfilViewModel = koinViewModel()) {
    val s by viewModel.state.collectAsStateWithLifecycle()
    Scaffold(topBar = {
        TopAppBar(
            title = { Text("Mi perfil") },
            navigationIcon = { IconButton(onClick = onVolver) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Volver") } },
        )
    }) { padding ->
        Box(Modifier.padding(padding).fillMaxSize()) {
            val perfil = s.perfil
            val c = s.cambios
            // The form needs both perfil and cambios. The view model sets them together, so if
            // either is missing the load failed or was refused.
            if (s.cargando) CircularProgressIndicator(Modifier.align(Alignment.Center))
            else if (perfil == null || c == null) Column(Modifier.align(Alignment.Center), horizontalAlignment = Alignment.CenterHorizontally) {
                // errorMensaje may be null here, and then an empty line is drawn above the retry
                // button.
                Text(s.errorMensaje.orEmpty(), color = MaterialTheme.colorScheme.error)
                Button(onClick = viewModel::cargar) { Text("Reintentar") }
            }
            else Column(Modifier.verticalScroll(rememberScrollState()).padding(16.dp)) {
                // Reputation comes from the loaded profile, not the edit copy, so it changes only
                // after a load or a save.
                Text("Reputación: ${perfil.reputacionPuntos} puntos", style = MaterialTheme.typography.titleMedium)
                Campo("Nombre visible", c.nombreVisible) { viewModel.editar(c.copy(nombreVisible = it)) }
                // A blank optional field is stored as null, so clearing the text removes the value
                // instead of saving an empty string.
                Campo("Teléfono", c.telefono.orEmpty(), KeyboardType.Phone) { viewModel.editar(c.copy(telefono = it.ifBlank { null })) }
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    // One chip per TipoPerfil entry. The chip equal to c.tipo is shown selected,
                    // and tapping another replaces tipo in the edit copy.
                    TipoPerfil.entries.forEach { t ->
                        FilterChip(selected = c.tipo == t, onClick = { viewModel.editar(c.copy(tipo = t)) }, label = { Text(t.displayName) })
                    }
                }
                Campo("Nombre del negocio", c.nombreNegocio.orEmpty()) { viewModel.editar(c.copy(nombreNegocio = it.ifBlank { null })) }
                Campo("Municipio", c.municipio.orEmpty()) { viewModel.editar(c.copy(municipio = it.ifBlank { null })) }
                Campo("Bio", c.bio.orEmpty()) { viewModel.editar(c.copy(bio = it.ifBlank { null })) }
                s.errorMensaje?.let { Text(it, color = MaterialTheme.colorScheme.error) }
                // The saved note disappears on the next edit, because editar resets guardado.
                if (s.guardado) Text("Perfil guardado.")
                // Disabled while guardando is true, so a second save cannot start during one in
                // progress.
                Button(onClick = viewModel::guardar, enabled = !s.guardando) { Text(if (s.guardando) "Guardando…" else "Guardar") }
            }
        }
    }
}
