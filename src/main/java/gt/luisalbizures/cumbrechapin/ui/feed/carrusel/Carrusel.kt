package gt.luisalbizures.cumbrechapin.ui.feed.carrusel

/**
 * Fuente de datos del carrusel destacado. Contiene una sola card
 * ("Atlas Volcánico de Guatemala").
 */
object Carrusel {

    /**
     * Built once, on first access to the object. The only card's route reuses its id string
     * "atlas-volcanico".
     */
    val LISTA: List<CardCarrusel> = listOf(
        CardCarrusel(
            id = "atlas-volcanico",
            emoji = "🌋",
            titulo = "Atlas Volcánico de Guatemala",
            descripcion = "Conocé los 37 volcanes oficialmente reconocidos por la Federación Nacional de Andinismo.",
            colorFondo = ColorVariante.SECONDARY,
            destino = DestinoCard.RutaInterna(ruta = "atlas-volcanico"),
            cta = "Explorar",
        ),
    )
}
