package gt.luisalbizures.cumbrechapin.ui.mispublicaciones

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetState

/**
 * Oculta el bottom sheet de [MarcarVendidoSheet] con su animación.
 */
@OptIn(ExperimentalMaterial3Api::class)
suspend fun hideSheet(sheetState: SheetState) {
    // Suspends until the hide animation ends, so it must run in a coroutine. Code after the call
    // sees the sheet hidden.
    sheetState.hide()
}
