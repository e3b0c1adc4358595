package gt.luisalbizures.cumbrechapin.ui.mispublicaciones

import gt.luisalbizures.cumbrechapin.domain.model.PerfilPublico

/** Callback `(comprador: PerfilPublico) -> Unit` que delega en `viewModel.elegirComprador(...)`. */
class ElegirCompradorRef(private val viewModel: MarcarVendidoViewModel) : (PerfilPublico) -> Unit {
    /**
     * A plain class, not a data class, so two instances are never equal even when they wrap the
     * same view model.
     */
    override fun invoke(comprador: PerfilPublico) {
        viewModel.elegirComprador(comprador)
    }
}
