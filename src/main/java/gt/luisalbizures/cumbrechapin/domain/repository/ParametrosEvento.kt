/*
 * Holds snake_case parameter key constants, usable as keys of the Map<String, Any?> that
 * registrarEvento accepts.
 */
package gt.luisalbizures.cumbrechapin.domain.repository

object ParametrosEvento {
    const val PRODUCTO_ID = "producto_id"
    const val CATEGORIA_ID = "categoria_id"
    const val TEXTO_BUSQUEDA = "texto_busqueda"
    const val PRECIO_RANGO = "precio_rango"
    const val MOTIVO = "motivo"
    const val FUENTE = "fuente"
    const val ERROR_MENSAJE = "error_mensaje"
}
