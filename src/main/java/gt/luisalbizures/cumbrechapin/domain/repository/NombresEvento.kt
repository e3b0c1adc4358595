/*
 * Collects analytics event names as compile-time String constants in lowercase snake_case, all
 * distinct, so callers share one spelling instead of repeating literals.
 */
package gt.luisalbizures.cumbrechapin.domain.repository

/**
 * Names form groups: a started, succeeded and failed triple for login, one name per product action
 * from publishing to reporting, and an added and removed pair for favorites. Each const val value
 * is inlined into its callers at compile time.
 */
object NombresEvento {
    const val LOGIN_INICIADO = "login_iniciado"
    const val LOGIN_EXITOSO = "login_exitoso"
    const val LOGIN_FALLIDO = "login_fallido"
    const val SESION_CERRADA = "sesion_cerrada"
    const val PRODUCTO_PUBLICADO = "producto_publicado"
    const val PRODUCTO_EDITADO = "producto_editado"
    const val PRODUCTO_ELIMINADO = "producto_eliminado"
    const val PRODUCTO_VENDIDO = "producto_vendido"
    const val PRODUCTO_PAUSADO = "producto_pausado"
    const val PRODUCTO_REANUDADO = "producto_reanudado"
    const val PRODUCTO_VISTO = "producto_visto"
    const val PRODUCTO_COMPARTIDO = "producto_compartido"
    const val WHATSAPP_CONTACTO = "whatsapp_contacto"
    const val FAVORITO_AGREGADO = "favorito_agregado"
    const val FAVORITO_QUITADO = "favorito_quitado"
    const val BUSQUEDA_REALIZADA = "busqueda_realizada"
    const val FILTRO_APLICADO = "filtro_aplicado"
    const val PERFIL_ACTUALIZADO = "perfil_actualizado"
    const val PRODUCTO_REPORTADO = "producto_reportado"
}
