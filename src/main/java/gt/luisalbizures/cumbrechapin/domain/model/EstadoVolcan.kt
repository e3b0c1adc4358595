package gt.luisalbizures.cumbrechapin.domain.model

/**
 * Estados de actividad de un volcán.
 * 
 * - ACTIVO: Volcán con actividad reciente o continua
 * - DURMIENTE: Volcán en reposo o con actividad mínima
 */
enum class EstadoVolcan(val displayName: String) {
    ACTIVO("Activo"),
    DURMIENTE("Durmiente")
}
