package gt.luisalbizures.cumbrechapin.ui.mispublicaciones

/** Callback `(comentario: String) -> Unit` que delega en `viewModel.cambiarComentario(...)`. */
class CambiarComentarioRef(private val viewModel: MarcarVendidoViewModel) : (String) -> Unit {
    /**
     * Forwards each edit as is, including an empty string.
     */
    override fun invoke(comentario: String) {
        viewModel.cambiarComentario(comentario)
    }
}
