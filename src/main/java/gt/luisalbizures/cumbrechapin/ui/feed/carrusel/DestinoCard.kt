package gt.luisalbizures.cumbrechapin.ui.feed.carrusel

/**
 * Destino al que navega una card del carrusel cuando el usuario la toca.
 *
 * - [RutaInterna]: ruta de navegación interna (e.g. `"atlas-volcanico"`).
 * - [UrlExterna]: URL externa.
 */
sealed class DestinoCard {
    /**
     * Both are data classes, so equal strings compare equal. A `when` over DestinoCard is
     * exhaustive only while these two subclasses exist.
     */
    data class RutaInterna(val ruta: String) : DestinoCard()
    data class UrlExterna(val url: String) : DestinoCard()
}
