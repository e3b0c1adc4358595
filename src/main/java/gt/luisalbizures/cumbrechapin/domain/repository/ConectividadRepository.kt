package gt.luisalbizures.cumbrechapin.domain.repository

import kotlinx.coroutines.flow.Flow

/**
 * Estado de conectividad del dispositivo: un flujo observable y una consulta
 * síncrona del estado actual.
 */
interface ConectividadRepository {
    /**
     * Emits on every change, for observers.
     */
    val tieneInternet: Flow<Boolean>
    /**
     * One-off check for code that cannot collect the flow.
     */
    fun hayInternetAhora(): Boolean
}
