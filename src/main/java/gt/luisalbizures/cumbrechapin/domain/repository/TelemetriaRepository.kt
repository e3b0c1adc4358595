/*
 * Declares non-suspending telemetry calls: named events with optional parameters, screen views,
 * nullable user identification, non-fatal errors and crash context pairs.
 */
package gt.luisalbizures.cumbrechapin.domain.repository

interface TelemetriaRepository {
    fun registrarEvento(nombre: String, parametros: Map<String, Any?> = emptyMap())
    fun registrarPantalla(nombrePantalla: String)
    fun identificarUsuario(usuarioId: String?)
    fun registrarErrorNoFatal(throwable: Throwable, contextoExtra: String? = null)
    fun fijarContextoCrash(clave: String, valor: String)
}
