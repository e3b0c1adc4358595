/*
 * Converts stored Room entities for products, public profiles, product images and categories into
 * domain models and back. Plain fields copy across by name, while state and type fields are kept
 * as lowercase text in the entities and go through private parse and serialize helpers. Parsing is
 * lenient: unknown text maps to a default instead of throwing, so such a value does not survive a
 * read and write round trip.
 */
package gt.luisalbizures.cumbrechapin.data.local

import gt.luisalbizures.cumbrechapin.data.local.entities.CategoriaEntity
import gt.luisalbizures.cumbrechapin.data.local.entities.ImagenProductoEntity
import gt.luisalbizures.cumbrechapin.data.local.entities.PerfilEntity
import gt.luisalbizures.cumbrechapin.data.local.entities.ProductoEntity
import gt.luisalbizures.cumbrechapin.domain.model.Categoria
import gt.luisalbizures.cumbrechapin.domain.model.EstadoProducto
import gt.luisalbizures.cumbrechapin.domain.model.EstadoPublicacion
import gt.luisalbizures.cumbrechapin.domain.model.ImagenProducto
import gt.luisalbizures.cumbrechapin.domain.model.PerfilPublico
import gt.luisalbizures.cumbrechapin.domain.model.Producto
import gt.luisalbizures.cumbrechapin.domain.model.TipoPerfil

/**
 * Stored estado and estadoPublicacion text is parsed leniently, so a row holding estado "roto"
 * reads back as USADO_BUEN_ESTADO.
 */
fun ProductoEntity.toDomain(): Producto = Producto(
    id = id,
    vendedorId = vendedorId,
    categoriaId = categoriaId,
    titulo = titulo,
    descripcion = descripcion,
    marca = marca,
    modelo = modelo,
    pesoGramos = pesoGramos,
    talla = talla,
    material = material,
    estado = parseEstadoProducto(estado),
    precioQuetzales = precioQuetzales,
    precioNegociable = precioNegociable,
    stock = stock,
    estadoPublicacion = parseEstadoPublicacion(estadoPublicacion),
    vendidoAt = vendidoAt,
    createdAt = createdAt,
    updatedAt = updatedAt,
)

/**
 * estado goes through serializeEstadoProducto, but estadoPublicacion uses the enum's valorSql
 * property; if valorSql ever differs from the strings parseEstadoPublicacion knows, reading the
 * row back yields ACTIVO.
 */
fun Producto.toEntity(): ProductoEntity = ProductoEntity(
    id = id,
    vendedorId = vendedorId,
    categoriaId = categoriaId,
    titulo = titulo,
    descripcion = descripcion,
    marca = marca,
    modelo = modelo,
    pesoGramos = pesoGramos,
    talla = talla,
    material = material,
    estado = serializeEstadoProducto(estado),
    precioQuetzales = precioQuetzales,
    precioNegociable = precioNegociable,
    stock = stock,
    estadoPublicacion = estadoPublicacion.valorSql,
    vendidoAt = vendidoAt,
    createdAt = createdAt,
    updatedAt = updatedAt,
)

/**
 * Any tipo text other than the two known values reads back as VENDEDOR_CASUAL, including a
 * differently cased "Microempresa".
 */
fun PerfilEntity.toDomain(): PerfilPublico = PerfilPublico(
    id = id,
    nombreVisible = nombreVisible,
    telefono = telefono,
    tipo = parseTipoPerfil(tipo),
    nombreNegocio = nombreNegocio,
    municipio = municipio,
    bio = bio,
    avatarUrl = avatarUrl,
    reputacionPuntos = reputacionPuntos,
    createdAt = createdAt,
)

fun PerfilPublico.toEntity(): PerfilEntity = PerfilEntity(
    id = id,
    nombreVisible = nombreVisible,
    telefono = telefono,
    tipo = serializeTipoPerfil(tipo),
    nombreNegocio = nombreNegocio,
    municipio = municipio,
    bio = bio,
    avatarUrl = avatarUrl,
    reputacionPuntos = reputacionPuntos,
    createdAt = createdAt,
)

/**
 * The entity's cachedAt has no counterpart in ImagenProducto and is dropped.
 */
fun ImagenProductoEntity.toDomain(): ImagenProducto = ImagenProducto(
    id = id,
    productoId = productoId,
    storagePath = storagePath,
    orden = orden,
    createdAt = createdAt,
)

/**
 * cachedAt is not passed, so the entity's own default value for it is used.
 */
fun ImagenProducto.toEntity(): ImagenProductoEntity = ImagenProductoEntity(
    id = id,
    productoId = productoId,
    storagePath = storagePath,
    orden = orden,
    createdAt = createdAt,
)

/**
 * Drops cachedAt in the same way as the image mapper.
 */
fun CategoriaEntity.toDomain(): Categoria = Categoria(
    id = id,
    slug = slug,
    nombre = nombre,
    icono = icono,
    orden = orden,
)

/**
 * As with images, cachedAt falls back to the entity's default.
 */
fun Categoria.toEntity(): CategoriaEntity = CategoriaEntity(
    id = id,
    slug = slug,
    nombre = nombre,
    icono = icono,
    orden = orden,
)

// Unknown values fall back to USADO_BUEN_ESTADO
private fun parseEstadoProducto(value: String): EstadoProducto = when (value) {
    "nuevo" -> EstadoProducto.NUEVO
    "como_nuevo" -> EstadoProducto.COMO_NUEVO
    "usado_con_uso" -> EstadoProducto.USADO_CON_USO
    "usado_buen_estado" -> EstadoProducto.USADO_BUEN_ESTADO
    else -> EstadoProducto.USADO_BUEN_ESTADO
}

/**
 * This when has no else branch, so adding an EstadoProducto constant will not compile until it
 * gets a string here; each string matches one branch of parseEstadoProducto.
 */
private fun serializeEstadoProducto(value: EstadoProducto): String = when (value) {
    EstadoProducto.NUEVO -> "nuevo"
    EstadoProducto.COMO_NUEVO -> "como_nuevo"
    EstadoProducto.USADO_CON_USO -> "usado_con_uso"
    EstadoProducto.USADO_BUEN_ESTADO -> "usado_buen_estado"
}

// Unknown values fall back to ACTIVO
private fun parseEstadoPublicacion(value: String): EstadoPublicacion = when (value) {
    "activo" -> EstadoPublicacion.ACTIVO
    "pausado" -> EstadoPublicacion.PAUSADO
    "vendido" -> EstadoPublicacion.VENDIDO
    "borrador" -> EstadoPublicacion.BORRADOR
    "eliminado" -> EstadoPublicacion.ELIMINADO
    else -> EstadoPublicacion.ACTIVO
}

private fun parseTipoPerfil(value: String): TipoPerfil = when (value) {
    "microempresa" -> TipoPerfil.MICROEMPRESA
    "vendedor_casual" -> TipoPerfil.VENDEDOR_CASUAL
    else -> TipoPerfil.VENDEDOR_CASUAL
}

/**
 * Exhaustive like serializeEstadoProducto, and its strings are the ones parseTipoPerfil matches,
 * so a known tipo round-trips unchanged.
 */
private fun serializeTipoPerfil(value: TipoPerfil): String = when (value) {
    TipoPerfil.MICROEMPRESA -> "microempresa"
    TipoPerfil.VENDEDOR_CASUAL -> "vendedor_casual"
}
