/*
 * Keeps the chosen atlas filter as observable state and builds the filtered list from the fixed
 * Volcanes catalog when asked. seleccionarFiltro only stores the filter, and lista() reads its
 * current value on every call, so callers need to call lista() again after filtro emits. volcanes
 * always holds the whole catalog, unfiltered.
 */
package gt.luisalbizures.cumbrechapin.ui.atlas

import androidx.lifecycle.ViewModel
import gt.luisalbizures.cumbrechapin.domain.model.EstadoVolcan
import gt.luisalbizures.cumbrechapin.domain.model.Volcan
import gt.luisalbizures.cumbrechapin.domain.model.Volcanes
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

// ── ViewModel ─────────────────────────────────────────────────────────────────

class AtlasVolcanicoViewModel : ViewModel() {

    enum class Filtro(val displayName: String) {
        TODOS("Todos"),
        ACTIVOS("Activos"),
        ALTOS("+ 3,000 m"),
        MEDIANOS("2,000 – 3,000 m"),
        BAJOS("– 2,000 m"),
    }

    private val _filtro = MutableStateFlow(Filtro.TODOS)
    val filtro: StateFlow<Filtro> = _filtro.asStateFlow()

    val volcanes: StateFlow<List<Volcan>> =
        MutableStateFlow(Volcanes.LISTA).asStateFlow()

    fun seleccionarFiltro(f: Filtro) { _filtro.value = f }

    fun lista(): List<Volcan> = when (_filtro.value) {
        Filtro.TODOS     -> Volcanes.LISTA
        Filtro.ACTIVOS   -> Volcanes.LISTA.filter { it.estado == EstadoVolcan.ACTIVO }
        Filtro.ALTOS     -> Volcanes.LISTA.filter { it.msnm >= 3_000 }
        // The three height bands do not overlap: 3,000 m falls in ALTOS, 2,000 m in MEDIANOS and
        // 1,999 m in BAJOS.
        Filtro.MEDIANOS  -> Volcanes.LISTA.filter { it.msnm in 2_000..2_999 }
        Filtro.BAJOS     -> Volcanes.LISTA.filter { it.msnm < 2_000 }
    }
}
