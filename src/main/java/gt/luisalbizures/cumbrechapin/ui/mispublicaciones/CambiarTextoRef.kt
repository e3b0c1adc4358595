package gt.luisalbizures.cumbrechapin.ui.mispublicaciones

/**
 * Callback `(texto: String) -> Unit` que delega en `viewModel.cambiarTexto(...)`.
 */
class CambiarTextoRef(private val viewModel: MarcarVendidoViewModel) : (String) -> Unit {
    /**
     * Forwards the text unchanged, including an empty string.
     */
    override fun invoke(texto: String) {
        viewModel.cambiarTexto(texto)
    }
}
