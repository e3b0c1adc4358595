/*
 * Adapts a MarcarVendidoViewModel to a no-argument function; each invocation calls avanzarDePaso1
 * on it.
 */
package gt.luisalbizures.cumbrechapin.ui.mispublicaciones

/** Callback `() -> Unit` que invoca `viewModel.avanzarDePaso1()`. */
class AvanzarDePaso1Ref(private val viewModel: MarcarVendidoViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.avanzarDePaso1()
    }
}
