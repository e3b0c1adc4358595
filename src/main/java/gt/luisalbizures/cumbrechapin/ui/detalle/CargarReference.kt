package gt.luisalbizures.cumbrechapin.ui.detalle

// Referencia a DetalleViewModel.cargar como función sin argumentos.
internal class CargarReference(private val viewModel: DetalleViewModel) : () -> Unit {
    /**
     * Lets the view model's cargar be passed wherever a plain no-argument callback is expected.
     */
    override fun invoke() {
        viewModel.cargar()
    }
}
