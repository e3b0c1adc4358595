package gt.luisalbizures.cumbrechapin.ui.mispublicaciones

/**
 * Callback `(puntaje: Int) -> Unit` que delega en `viewModel.setPuntaje(...)`.
 */
class SetPuntajeRef(private val viewModel: MarcarVendidoViewModel) : (Int) -> Unit {
    /**
     * The value is passed through unchanged. Any range check on the score is left to setPuntaje.
     */
    override fun invoke(puntaje: Int) {
        viewModel.setPuntaje(puntaje)
    }
}
