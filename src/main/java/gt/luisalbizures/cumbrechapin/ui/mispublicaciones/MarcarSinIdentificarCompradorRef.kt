package gt.luisalbizures.cumbrechapin.ui.mispublicaciones

/** Callback `() -> Unit` que marca el modo "sin identificar comprador". */
class MarcarSinIdentificarCompradorRef(private val viewModel: MarcarVendidoViewModel) : () -> Unit {
    /**
     * Takes no arguments. The mode change happens entirely in the view model.
     */
    override fun invoke() {
        viewModel.marcarSinIdentificarComprador()
    }
}
