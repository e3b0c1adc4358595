/*
 * Provides a fixed, in-memory catalog of Volcan entries that is built once, on first access to the
 * object, and does not change at run time. Entries are numbered 1 to 37 in list order, so each
 * numero equals its position plus one, and heights fall strictly from the first entry to the last.
 * Callers read the whole list through LISTA or fetch one entry through porNumero, which scans that
 * same list. Four entries are marked ACTIVO (Tacaná, Fuego, Pacaya and Santiaguito) and the other
 * thirty-three DURMIENTE.
 */
package gt.luisalbizures.cumbrechapin.domain.model

/**
 * Catálogo de los 37 volcanes de Guatemala, ordenados de mayor a menor altura.
 *
 * Cada slug corresponde al título de un artículo de Wikipedia.
 */
object Volcanes {

    /**
     * Kept as a separate literal rather than read from LISTA.size, so adding or removing an entry
     * means changing this value by hand. It currently matches the 37 entries below. As a const val
     * it is inlined into every place that uses it at compile time.
     */
    const val TOTAL = 37

    /**
     * Built with listOf, so callers get a read-only List. Each entry passes its number, name,
     * height, department and EstadoVolcan positionally, then slugWiki and detalle by name. Slugs
     * are written out by hand, not derived from the name. Most are Volcán_ plus the name, with
     * underscores for spaces and accents kept. Cerro_Quemado, Santiaguito and Cerro_Redondo drop
     * the prefix, while Volcán_de_Fuego, Volcán_de_Agua and Volcán_de_Pacaya add de. San Pedro and
     * San Antonio carry extra suffixes. A new entry must keep both the consecutive numbering and
     * the descending height order by hand, since nothing here checks either.
     */
    val LISTA: List<Volcan> = listOf(
        Volcan(1, "Tajumulco", 4220, "San Marcos", EstadoVolcan.DURMIENTE,
            slugWiki = "Volcán_Tajumulco",
            detalle = "Techo de Guatemala y de toda Centroamérica."),
        Volcan(2, "Tacaná", 4092, "San Marcos", EstadoVolcan.ACTIVO,
            slugWiki = "Volcán_Tacaná",
            detalle = "Comparte frontera con México. Actividad fumarólica reciente."),
        Volcan(3, "Acatenango", 3976, "Chimaltenango", EstadoVolcan.DURMIENTE,
            slugWiki = "Volcán_Acatenango",
            detalle = "Hermano gemelo del Fuego. Ascenso clásico para acampar."),
        Volcan(4, "Fuego", 3830, "Sacatepéquez", EstadoVolcan.ACTIVO,
            slugWiki = "Volcán_de_Fuego",
            detalle = "El más activo del país. Erupciones permanentes."),
        Volcan(5, "Santa María", 3772, "Quetzaltenango", EstadoVolcan.DURMIENTE,
            slugWiki = "Volcán_Santa_María",
            detalle = "Su erupción de 1902 fue una de las mayores del siglo XX."),
        Volcan(6, "Agua", 3766, "Sacatepéquez", EstadoVolcan.DURMIENTE,
            slugWiki = "Volcán_de_Agua",
            detalle = "Cono perfecto que vigila Antigua Guatemala."),
        Volcan(7, "Zunil", 3542, "Quetzaltenango", EstadoVolcan.DURMIENTE,
            slugWiki = "Volcán_Zunil",
            detalle = "Zona de fumarolas y aguas termales."),
        Volcan(8, "Atitlán", 3537, "Sololá", EstadoVolcan.DURMIENTE,
            slugWiki = "Volcán_Atitlán",
            detalle = "El más alto de los tres que custodian el lago."),
        Volcan(9, "Santo Tomás", 3505, "Quetzaltenango", EstadoVolcan.DURMIENTE,
            slugWiki = "Volcán_Santo_Tomás",
            detalle = "También llamado Pecul. Cumbre rocosa y agreste."),
        Volcan(10, "Siete Orejas", 3370, "Quetzaltenango", EstadoVolcan.DURMIENTE,
            slugWiki = "Volcán_Siete_Orejas",
            detalle = "Caldera fragmentada con siete picos remanentes."),
        Volcan(11, "Cerro Quemado", 3197, "Quetzaltenango", EstadoVolcan.DURMIENTE,
            slugWiki = "Cerro_Quemado",
            detalle = "Cúpula de lava que domina el valle de Xela."),
        Volcan(12, "Tolimán", 3158, "Sololá", EstadoVolcan.DURMIENTE,
            slugWiki = "Volcán_Tolimán",
            detalle = "Doble cúspide sobre el lago de Atitlán."),
        Volcan(13, "Cuxliquel", 3024, "Totonicapán", EstadoVolcan.DURMIENTE,
            slugWiki = "Volcán_Cuxliquel",
            detalle = "Cubierto por bosque de coníferas del altiplano."),
        Volcan(14, "San Pedro", 3020, "Sololá", EstadoVolcan.DURMIENTE,
            slugWiki = "Volcán_San_Pedro_(Guatemala)",
            detalle = "Cono simétrico al suroeste del lago de Atitlán."),
        Volcan(15, "Chicabal", 2900, "Quetzaltenango", EstadoVolcan.DURMIENTE,
            slugWiki = "Volcán_Chicabal",
            detalle = "Alberga una laguna sagrada en su cráter."),
        Volcan(16, "Lacandón", 2770, "Quetzaltenango", EstadoVolcan.DURMIENTE,
            slugWiki = "Volcán_Lacandón",
            detalle = "Restos erosionados de antigua actividad volcánica."),
        Volcan(17, "Pacaya", 2552, "Escuintla", EstadoVolcan.ACTIVO,
            slugWiki = "Volcán_de_Pacaya",
            detalle = "Lava accesible. Reactivado en 1965, sigue en erupción."),
        Volcan(18, "Santiaguito", 2550, "Quetzaltenango", EstadoVolcan.ACTIVO,
            slugWiki = "Santiaguito",
            detalle = "Domo de lava nacido tras la erupción de Santa María."),
        Volcan(19, "San Antonio", 2514, "Sololá", EstadoVolcan.DURMIENTE,
            slugWiki = "Volcán_San_Antonio_Pecul",
            detalle = "También conocido como Pecul. Vecino del Santo Tomás."),
        Volcan(20, "Jumay", 2176, "Jalapa", EstadoVolcan.DURMIENTE,
            slugWiki = "Volcán_Jumay",
            detalle = "Mirador natural sobre la región oriental."),
        Volcan(21, "Tobón", 2087, "Jalapa", EstadoVolcan.DURMIENTE,
            slugWiki = "Volcán_Tobón",
            detalle = "Cumbre rocosa con vegetación de transición."),
        Volcan(22, "Alzatate", 2045, "Jalapa", EstadoVolcan.DURMIENTE,
            slugWiki = "Volcán_Alzatate",
            detalle = "Bosque húmedo en sus laderas superiores."),
        Volcan(23, "Suchitán", 2042, "Jutiapa", EstadoVolcan.DURMIENTE,
            slugWiki = "Volcán_Suchitán",
            detalle = "Domina el paisaje seco de Jutiapa."),
        Volcan(24, "Tecuamburro", 1962, "Santa Rosa", EstadoVolcan.DURMIENTE,
            slugWiki = "Volcán_Tecuamburro",
            detalle = "Sistema con varios domos y fumarolas."),
        Volcan(25, "Quetzaltepeque", 1904, "Chiquimula", EstadoVolcan.DURMIENTE,
            slugWiki = "Volcán_Quetzaltepeque",
            detalle = "Cono boscoso en el oriente del país."),
        Volcan(26, "Jumaytepeque", 1815, "Santa Rosa", EstadoVolcan.DURMIENTE,
            slugWiki = "Volcán_Jumaytepeque",
            detalle = "Cumbre redondeada de fácil acceso."),
        Volcan(27, "Chingo", 1775, "Jutiapa", EstadoVolcan.DURMIENTE,
            slugWiki = "Volcán_Chingo",
            detalle = "Frontera natural entre Guatemala y El Salvador."),
        Volcan(28, "Tahual", 1716, "Jutiapa", EstadoVolcan.DURMIENTE,
            slugWiki = "Volcán_Tahual",
            detalle = "Cono bajo de paisaje sabanero."),
        Volcan(29, "Cruz Quemada", 1690, "Santa Rosa", EstadoVolcan.DURMIENTE,
            slugWiki = "Volcán_Cruz_Quemada",
            detalle = "Pequeño edificio volcánico aislado."),
        Volcan(30, "Moyuta", 1662, "Jutiapa", EstadoVolcan.DURMIENTE,
            slugWiki = "Volcán_Moyuta",
            detalle = "Vista al Pacífico desde su cima."),
        Volcan(31, "Ipala", 1650, "Chiquimula", EstadoVolcan.DURMIENTE,
            slugWiki = "Volcán_Ipala",
            detalle = "Famoso por la laguna circular en su cráter."),
        Volcan(32, "Amayo", 1544, "Jutiapa", EstadoVolcan.DURMIENTE,
            slugWiki = "Volcán_Amayo",
            detalle = "Pequeño cono volcánico en el oriente."),
        Volcan(33, "Ixtepeque", 1291, "Jutiapa", EstadoVolcan.DURMIENTE,
            slugWiki = "Volcán_Ixtepeque",
            detalle = "Domo de obsidiana de origen prehispánico."),
        Volcan(34, "Monterrico", 1285, "Jutiapa", EstadoVolcan.DURMIENTE,
            slugWiki = "Volcán_Monterrico",
            detalle = "No confundir con la playa homónima."),
        Volcan(35, "Cerro Redondo", 1267, "Santa Rosa", EstadoVolcan.DURMIENTE,
            slugWiki = "Cerro_Redondo",
            detalle = "Edificio volcánico erosionado."),
        Volcan(36, "Las Víboras", 1070, "Jutiapa", EstadoVolcan.DURMIENTE,
            slugWiki = "Volcán_Las_Víboras",
            detalle = "Cono bajo en zona seca de Jutiapa."),
        Volcan(37, "Culma", 1027, "Jutiapa", EstadoVolcan.DURMIENTE,
            slugWiki = "Volcán_Culma",
            detalle = "El más bajo de los 37. Cierra el atlas."),
    )

    /**
     * Scans LISTA linearly for the first entry whose numero matches, returning null when none
     * does. For example, porNumero(4) yields the Fuego entry, while porNumero(0) or porNumero(38)
     * yields null. Numbers are unique, so the first match is the only match.
     */
    fun porNumero(numero: Int): Volcan? = LISTA.firstOrNull { it.numero == numero }
}
