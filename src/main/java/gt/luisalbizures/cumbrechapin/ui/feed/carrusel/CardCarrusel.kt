package gt.luisalbizures.cumbrechapin.ui.feed.carrusel

/**
 * Una tarjeta del carrusel destacado.
 */
data class CardCarrusel(
    val id: String,
    val emoji: String,
    val titulo: String,
    val descripcion: String,
    val destino: DestinoCard,
    val colorFondo: ColorVariante = ColorVariante.SECONDARY,
    // Texto del CTA. Default "Explorar".
    val cta: String = "Explorar",
)
