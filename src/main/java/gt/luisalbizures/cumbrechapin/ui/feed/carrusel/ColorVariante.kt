package gt.luisalbizures.cumbrechapin.ui.feed.carrusel

/**
 * Variante de color de fondo de una card del carrusel.
 */
enum class ColorVariante {
    /**
     * SECONDARY is the default in CardCarrusel, so cards that omit colorFondo get it.
     */
    PRIMARY,
    SECONDARY,
    TERTIARY,
}
