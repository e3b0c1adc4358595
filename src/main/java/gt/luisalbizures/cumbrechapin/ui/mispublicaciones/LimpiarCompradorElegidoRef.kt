/*
 * Adapts a MarcarVendidoViewModel to a no-argument function; each invocation calls
 * limpiarCompradorElegido on that held instance.
 */
package gt.luisalbizures.cumbrechapin.ui.mispublicaciones

/** Callback `() -> Unit` que invoca `viewModel.limpiarCompradorElegido()`. */
class LimpiarCompradorElegidoRef(private val viewModel: MarcarVendidoViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.limpiarCompradorElegido()
    }
}
