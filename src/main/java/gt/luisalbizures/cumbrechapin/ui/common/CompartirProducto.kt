package gt.luisalbizures.cumbrechapin.ui.common

import android.content.Context
import android.content.Intent
import gt.luisalbizures.cumbrechapin.domain.model.Producto

/**
 * Construye el enlace de un aviso y abre el panel de compartir de Android.
 *
 * Si la ruta cambia, basta con editar [BASE_URL] aqui.
 */
object CompartirProducto {

    private const val BASE_URL = "https://avisos.example"

    /** Enlace publico del aviso con id [productoId]. */
    fun urlDeProducto(productoId: String): String = "$BASE_URL/p/$productoId"

    /**
     * Abre el selector de apps con un texto listo para compartir: titulo, precio y enlace.
     *
     * Usa `Intent.createChooser` para que el usuario escoja la app.
     */
    fun compartir(context: Context, producto: Producto) {
        val url = urlDeProducto(producto.id)
        // The suffix is empty when the price is not negotiable, so nothing is added after the
        // price.
        val negociable = if (producto.precioNegociable) " (negociable)" else ""
        val texto = buildString {
            append(producto.titulo)
            append('\n')
            append(producto.precioFormateado).append(negociable)
            append("\nVer en CumbreChapin: ")
            append(url)
        }

        val intent = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_SUBJECT, producto.titulo)
            putExtra(Intent.EXTRA_TEXT, texto)
        }
        val chooser = Intent.createChooser(intent, "Compartir producto").apply {
            // FLAG_ACTIVITY_NEW_TASK lets this start from a Context that is not an Activity.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(chooser)
    }
}
