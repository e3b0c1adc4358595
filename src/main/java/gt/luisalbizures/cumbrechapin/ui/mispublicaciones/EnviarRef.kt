package gt.luisalbizures.cumbrechapin.ui.mispublicaciones

/** Callback `() -> Unit` que invoca `viewModel.enviar()`. */
class EnviarRef(private val viewModel: MarcarVendidoViewModel) : () -> Unit {
    /**
     * Each invocation calls enviar again, with no guard here against repeats.
     */
    override fun invoke() {
        viewModel.enviar()
    }
}
