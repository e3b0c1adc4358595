/*
 * Saves, reads and deletes product rows in the local SQLite table `productos` through Room's
 * connection API, mapping each row to and from ProductoEntity. All writes except deletion go
 * through one insert adapter that binds the nineteen columns in a fixed order with INSERT OR
 * REPLACE, so saving a product whose key already exists overwrites the stored row. Each read runs
 * in performSuspending with the read-only flag and no transaction. It prepares its SQL, binds any
 * arguments, resolves column positions by name, steps through the result building entities, and
 * closes the statement in a finally block. Writes use the writable flag inside a transaction; the
 * only state kept between calls is the database reference and the insert adapter.
 */
package gt.luisalbizures.cumbrechapin.data.local.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import gt.luisalbizures.cumbrechapin.data.local.entities.ProductoEntity
import kotlin.reflect.KClass

/**
 * Implements ProductoDao against one RoomDatabase; every method suspends and hands its SQL work to
 * performSuspending, which supplies the connection the block runs on.
 */
public class ProductoDao_Impl(
  __db: RoomDatabase,
) : ProductoDao {
  /**
   * Database handle used for every call; it is set once in init and never replaced.
   */
  private val __db: RoomDatabase

  /**
   * Built once in init and reused by upsert and upsertAll, so both write with the same SQL and the
   * same binding order.
   */
  private val __insertAdapterOfProductoEntity: EntityInsertAdapter<ProductoEntity>
  init {
    this.__db = __db
    // The adapter pairs the SQL from createQuery with bind, which fills the placeholders of that
    // SQL for one entity at a time.
    this.__insertAdapterOfProductoEntity = object : EntityInsertAdapter<ProductoEntity>() {
      // The column list and the bind indexes below must stay in step: the Nth column name takes
      // placeholder N, so adding or reordering a column means changing both. OR REPLACE removes
      // any row that conflicts on a unique key before inserting, which is what gives upsert its
      // replace behaviour.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `productos` (`id`,`vendedorId`,`categoriaId`,`titulo`,`descripcion`,`marca`,`modelo`,`pesoGramos`,`talla`,`material`,`estado`,`precioQuetzales`,`precioNegociable`,`stock`,`estadoPublicacion`,`vendidoAt`,`createdAt`,`updatedAt`,`cachedAt`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // Placeholders are 1-based, so `id` is 1 and `cachedAt` is 19; non-null properties are bound
      // directly, and nullable ones are checked first so a Kotlin null becomes SQL NULL.
      protected override fun bind(statement: SQLiteStatement, entity: ProductoEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.vendedorId)
        // categoriaId is an Int widened to Long because integer columns are bound only through
        // bindLong.
        statement.bindLong(3, entity.categoriaId.toLong())
        statement.bindText(4, entity.titulo)
        // Nullable text columns follow one pattern: null binds NULL, otherwise the string is bound
        // as text; the same holds for marca, modelo, talla, material and vendidoAt below.
        val _tmpDescripcion: String? = entity.descripcion
        if (_tmpDescripcion == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpDescripcion)
        }
        val _tmpMarca: String? = entity.marca
        if (_tmpMarca == null) {
          statement.bindNull(6)
        } else {
          statement.bindText(6, _tmpMarca)
        }
        val _tmpModelo: String? = entity.modelo
        if (_tmpModelo == null) {
          statement.bindNull(7)
        } else {
          statement.bindText(7, _tmpModelo)
        }
        // pesoGramos is a nullable Int, so it needs both the null check and the widening to Long.
        val _tmpPesoGramos: Int? = entity.pesoGramos
        if (_tmpPesoGramos == null) {
          statement.bindNull(8)
        } else {
          statement.bindLong(8, _tmpPesoGramos.toLong())
        }
        val _tmpTalla: String? = entity.talla
        if (_tmpTalla == null) {
          statement.bindNull(9)
        } else {
          statement.bindText(9, _tmpTalla)
        }
        val _tmpMaterial: String? = entity.material
        if (_tmpMaterial == null) {
          statement.bindNull(10)
        } else {
          statement.bindText(10, _tmpMaterial)
        }
        statement.bindText(11, entity.estado)
        // The price is stored as a floating-point REAL, so values such as 0.1 are kept only to
        // double precision.
        statement.bindDouble(12, entity.precioQuetzales)
        // SQLite has no boolean type, so the flag is stored as an integer: true becomes 1 and
        // false becomes 0; the read paths turn any non-zero value back into true.
        val _tmp: Int = if (entity.precioNegociable) 1 else 0
        statement.bindLong(13, _tmp.toLong())
        statement.bindLong(14, entity.stock.toLong())
        statement.bindText(15, entity.estadoPublicacion)
        val _tmpVendidoAt: String? = entity.vendidoAt
        if (_tmpVendidoAt == null) {
          statement.bindNull(16)
        } else {
          statement.bindText(16, _tmpVendidoAt)
        }
        // createdAt and updatedAt are stored as text; the ORDER BY createdAt clauses in the reads
        // therefore compare these strings character by character.
        statement.bindText(17, entity.createdAt)
        statement.bindText(18, entity.updatedAt)
        // cachedAt is already a Long and is bound as is.
        statement.bindLong(19, entity.cachedAt)
      }
    }
  }

  /**
   * Saves one product with the writable flag inside a transaction; a product whose key already
   * exists replaces the stored row instead of raising a conflict.
   */
  public override suspend fun upsert(producto: ProductoEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfProductoEntity.insert(_connection, producto)
  }

  /**
   * Saves the whole list in one transaction, so an exception part-way rolls back the rows already
   * written in that call; items sharing an id end with the last one's values.
   */
  public override suspend fun upsertAll(productos: List<ProductoEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfProductoEntity.insert(_connection, productos)
  }

  /**
   * Returns only published products, newest first; an empty table or no active rows gives an empty
   * list, never null.
   */
  public override suspend fun listarActivos(): List<ProductoEntity> {
    // The filter compares with the literal 'activo', so any other spelling or case in
    // estadoPublicacion is left out of the list.
    val _sql: String = "SELECT * FROM productos WHERE estadoPublicacion = 'activo' ORDER BY createdAt DESC"
    // Passing true, false runs the block read-only and without opening a transaction.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Indexes are looked up by name once, before the row loop; getColumnIndexOrThrow throws if
        // the result lacks a column, so a schema that drops or renames one fails here and not
        // while reading values.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfVendedorId: Int = getColumnIndexOrThrow(_stmt, "vendedorId")
        val _columnIndexOfCategoriaId: Int = getColumnIndexOrThrow(_stmt, "categoriaId")
        val _columnIndexOfTitulo: Int = getColumnIndexOrThrow(_stmt, "titulo")
        val _columnIndexOfDescripcion: Int = getColumnIndexOrThrow(_stmt, "descripcion")
        val _columnIndexOfMarca: Int = getColumnIndexOrThrow(_stmt, "marca")
        val _columnIndexOfModelo: Int = getColumnIndexOrThrow(_stmt, "modelo")
        val _columnIndexOfPesoGramos: Int = getColumnIndexOrThrow(_stmt, "pesoGramos")
        val _columnIndexOfTalla: Int = getColumnIndexOrThrow(_stmt, "talla")
        val _columnIndexOfMaterial: Int = getColumnIndexOrThrow(_stmt, "material")
        val _columnIndexOfEstado: Int = getColumnIndexOrThrow(_stmt, "estado")
        val _columnIndexOfPrecioQuetzales: Int = getColumnIndexOrThrow(_stmt, "precioQuetzales")
        val _columnIndexOfPrecioNegociable: Int = getColumnIndexOrThrow(_stmt, "precioNegociable")
        val _columnIndexOfStock: Int = getColumnIndexOrThrow(_stmt, "stock")
        val _columnIndexOfEstadoPublicacion: Int = getColumnIndexOrThrow(_stmt, "estadoPublicacion")
        val _columnIndexOfVendidoAt: Int = getColumnIndexOrThrow(_stmt, "vendidoAt")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfCachedAt: Int = getColumnIndexOrThrow(_stmt, "cachedAt")
        // Rows are appended in cursor order, so the list keeps the createdAt DESC order of the
        // query.
        val _result: MutableList<ProductoEntity> = mutableListOf()
        // step returns true while a row is available and false once the rows run out; with zero
        // rows the loop body never runs.
        while (_stmt.step()) {
          val _item: ProductoEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpVendedorId: String
          _tmpVendedorId = _stmt.getText(_columnIndexOfVendedorId)
          val _tmpCategoriaId: Int
          // Integer columns are read as Long and narrowed with toInt, which keeps only the low 32
          // bits of any value beyond the Int range.
          _tmpCategoriaId = _stmt.getLong(_columnIndexOfCategoriaId).toInt()
          val _tmpTitulo: String
          _tmpTitulo = _stmt.getText(_columnIndexOfTitulo)
          // isNull is checked before getText so a NULL column becomes a Kotlin null rather than a
          // value the entity cannot represent.
          val _tmpDescripcion: String?
          if (_stmt.isNull(_columnIndexOfDescripcion)) {
            _tmpDescripcion = null
          } else {
            _tmpDescripcion = _stmt.getText(_columnIndexOfDescripcion)
          }
          val _tmpMarca: String?
          if (_stmt.isNull(_columnIndexOfMarca)) {
            _tmpMarca = null
          } else {
            _tmpMarca = _stmt.getText(_columnIndexOfMarca)
          }
          val _tmpModelo: String?
          if (_stmt.isNull(_columnIndexOfModelo)) {
            _tmpModelo = null
          } else {
            _tmpModelo = _stmt.getText(_columnIndexOfModelo)
          }
          val _tmpPesoGramos: Int?
          if (_stmt.isNull(_columnIndexOfPesoGramos)) {
            _tmpPesoGramos = null
          } else {
            _tmpPesoGramos = _stmt.getLong(_columnIndexOfPesoGramos).toInt()
          }
          val _tmpTalla: String?
          if (_stmt.isNull(_columnIndexOfTalla)) {
            _tmpTalla = null
          } else {
            _tmpTalla = _stmt.getText(_columnIndexOfTalla)
          }
          val _tmpMaterial: String?
          if (_stmt.isNull(_columnIndexOfMaterial)) {
            _tmpMaterial = null
          } else {
            _tmpMaterial = _stmt.getText(_columnIndexOfMaterial)
          }
          val _tmpEstado: String
          _tmpEstado = _stmt.getText(_columnIndexOfEstado)
          val _tmpPrecioQuetzales: Double
          _tmpPrecioQuetzales = _stmt.getDouble(_columnIndexOfPrecioQuetzales)
          val _tmpPrecioNegociable: Boolean
          val _tmp: Int
          // Reads back the stored 0 or 1; any non-zero value, for example 2, also maps to true.
          _tmp = _stmt.getLong(_columnIndexOfPrecioNegociable).toInt()
          _tmpPrecioNegociable = _tmp != 0
          val _tmpStock: Int
          _tmpStock = _stmt.getLong(_columnIndexOfStock).toInt()
          val _tmpEstadoPublicacion: String
          _tmpEstadoPublicacion = _stmt.getText(_columnIndexOfEstadoPublicacion)
          val _tmpVendidoAt: String?
          if (_stmt.isNull(_columnIndexOfVendidoAt)) {
            _tmpVendidoAt = null
          } else {
            _tmpVendidoAt = _stmt.getText(_columnIndexOfVendidoAt)
          }
          val _tmpCreatedAt: String
          _tmpCreatedAt = _stmt.getText(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: String
          _tmpUpdatedAt = _stmt.getText(_columnIndexOfUpdatedAt)
          val _tmpCachedAt: Long
          _tmpCachedAt = _stmt.getLong(_columnIndexOfCachedAt)
          // Arguments are positional, so their order must match the ProductoEntity constructor
          // parameters exactly.
          _item = ProductoEntity(_tmpId,_tmpVendedorId,_tmpCategoriaId,_tmpTitulo,_tmpDescripcion,_tmpMarca,_tmpModelo,_tmpPesoGramos,_tmpTalla,_tmpMaterial,_tmpEstado,_tmpPrecioQuetzales,_tmpPrecioNegociable,_tmpStock,_tmpEstadoPublicacion,_tmpVendidoAt,_tmpCreatedAt,_tmpUpdatedAt,_tmpCachedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Searches active products with two optional filters; a null argument switches its filter off,
   * so with both null the result matches listarActivos.
   */
  public override suspend fun buscar(texto: String?, categoriaId: Int?): List<ProductoEntity> {
    // Each optional filter uses two placeholders, one for the IS NULL test and one for the
    // comparison, so the same value is bound twice. Example: texto "bici" and categoriaId null
    // give titulo LIKE '%bici%' with the category test always true. An empty texto makes the
    // pattern '%%', which matches every title. A % or _ inside texto is not escaped, so it acts as
    // a wildcard.
    val _sql: String = """
        |
        |        SELECT * FROM productos
        |        WHERE estadoPublicacion = 'activo'
        |          AND (? IS NULL OR titulo LIKE '%' || ? || '%' COLLATE NOCASE)
        |          AND (? IS NULL OR categoriaId = ?)
        |        ORDER BY createdAt DESC
        |    
        """.trimMargin()
    // Runs read-only and outside a transaction, like the other queries.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Placeholder 1 belongs to the null test on texto and placeholder 2 to the LIKE pattern.
        var _argIndex: Int = 1
        if (texto == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, texto)
        }
        _argIndex = 2
        // Binds the same texto again for the LIKE; if only one of the pair were bound, the other
        // would stay NULL.
        if (texto == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, texto)
        }
        _argIndex = 3
        // Placeholders 3 and 4 both take categoriaId: one for the null test, one for the equality.
        if (categoriaId == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindLong(_argIndex, categoriaId.toLong())
        }
        _argIndex = 4
        if (categoriaId == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindLong(_argIndex, categoriaId.toLong())
        }
        // From here on the row reading repeats the mapping used in listarActivos.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfVendedorId: Int = getColumnIndexOrThrow(_stmt, "vendedorId")
        val _columnIndexOfCategoriaId: Int = getColumnIndexOrThrow(_stmt, "categoriaId")
        val _columnIndexOfTitulo: Int = getColumnIndexOrThrow(_stmt, "titulo")
        val _columnIndexOfDescripcion: Int = getColumnIndexOrThrow(_stmt, "descripcion")
        val _columnIndexOfMarca: Int = getColumnIndexOrThrow(_stmt, "marca")
        val _columnIndexOfModelo: Int = getColumnIndexOrThrow(_stmt, "modelo")
        val _columnIndexOfPesoGramos: Int = getColumnIndexOrThrow(_stmt, "pesoGramos")
        val _columnIndexOfTalla: Int = getColumnIndexOrThrow(_stmt, "talla")
        val _columnIndexOfMaterial: Int = getColumnIndexOrThrow(_stmt, "material")
        val _columnIndexOfEstado: Int = getColumnIndexOrThrow(_stmt, "estado")
        val _columnIndexOfPrecioQuetzales: Int = getColumnIndexOrThrow(_stmt, "precioQuetzales")
        val _columnIndexOfPrecioNegociable: Int = getColumnIndexOrThrow(_stmt, "precioNegociable")
        val _columnIndexOfStock: Int = getColumnIndexOrThrow(_stmt, "stock")
        val _columnIndexOfEstadoPublicacion: Int = getColumnIndexOrThrow(_stmt, "estadoPublicacion")
        val _columnIndexOfVendidoAt: Int = getColumnIndexOrThrow(_stmt, "vendidoAt")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfCachedAt: Int = getColumnIndexOrThrow(_stmt, "cachedAt")
        // Results keep the createdAt DESC order of the query.
        val _result: MutableList<ProductoEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: ProductoEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpVendedorId: String
          _tmpVendedorId = _stmt.getText(_columnIndexOfVendedorId)
          val _tmpCategoriaId: Int
          _tmpCategoriaId = _stmt.getLong(_columnIndexOfCategoriaId).toInt()
          val _tmpTitulo: String
          _tmpTitulo = _stmt.getText(_columnIndexOfTitulo)
          val _tmpDescripcion: String?
          if (_stmt.isNull(_columnIndexOfDescripcion)) {
            _tmpDescripcion = null
          } else {
            _tmpDescripcion = _stmt.getText(_columnIndexOfDescripcion)
          }
          val _tmpMarca: String?
          if (_stmt.isNull(_columnIndexOfMarca)) {
            _tmpMarca = null
          } else {
            _tmpMarca = _stmt.getText(_columnIndexOfMarca)
          }
          val _tmpModelo: String?
          if (_stmt.isNull(_columnIndexOfModelo)) {
            _tmpModelo = null
          } else {
            _tmpModelo = _stmt.getText(_columnIndexOfModelo)
          }
          val _tmpPesoGramos: Int?
          if (_stmt.isNull(_columnIndexOfPesoGramos)) {
            _tmpPesoGramos = null
          } else {
            _tmpPesoGramos = _stmt.getLong(_columnIndexOfPesoGramos).toInt()
          }
          val _tmpTalla: String?
          if (_stmt.isNull(_columnIndexOfTalla)) {
            _tmpTalla = null
          } else {
            _tmpTalla = _stmt.getText(_columnIndexOfTalla)
          }
          val _tmpMaterial: String?
          if (_stmt.isNull(_columnIndexOfMaterial)) {
            _tmpMaterial = null
          } else {
            _tmpMaterial = _stmt.getText(_columnIndexOfMaterial)
          }
          val _tmpEstado: String
          _tmpEstado = _stmt.getText(_columnIndexOfEstado)
          val _tmpPrecioQuetzales: Double
          _tmpPrecioQuetzales = _stmt.getDouble(_columnIndexOfPrecioQuetzales)
          val _tmpPrecioNegociable: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfPrecioNegociable).toInt()
          // As in the other reads, any non-zero stored value becomes true.
          _tmpPrecioNegociable = _tmp != 0
          val _tmpStock: Int
          _tmpStock = _stmt.getLong(_columnIndexOfStock).toInt()
          val _tmpEstadoPublicacion: String
          _tmpEstadoPublicacion = _stmt.getText(_columnIndexOfEstadoPublicacion)
          val _tmpVendidoAt: String?
          if (_stmt.isNull(_columnIndexOfVendidoAt)) {
            _tmpVendidoAt = null
          } else {
            _tmpVendidoAt = _stmt.getText(_columnIndexOfVendidoAt)
          }
          val _tmpCreatedAt: String
          _tmpCreatedAt = _stmt.getText(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: String
          _tmpUpdatedAt = _stmt.getText(_columnIndexOfUpdatedAt)
          val _tmpCachedAt: Long
          _tmpCachedAt = _stmt.getLong(_columnIndexOfCachedAt)
          // The constructor order must match the one used in the other read methods.
          _item = ProductoEntity(_tmpId,_tmpVendedorId,_tmpCategoriaId,_tmpTitulo,_tmpDescripcion,_tmpMarca,_tmpModelo,_tmpPesoGramos,_tmpTalla,_tmpMaterial,_tmpEstado,_tmpPrecioQuetzales,_tmpPrecioNegociable,_tmpStock,_tmpEstadoPublicacion,_tmpVendidoAt,_tmpCreatedAt,_tmpUpdatedAt,_tmpCachedAt)
          _result.add(_item)
        }
        _result
      } finally {
        // Closing in finally releases the statement even when binding or reading throws.
        _stmt.close()
      }
    }
  }

  /**
   * Looks up one product by id whatever its estadoPublicacion, returning null when no row has that
   * id.
   */
  public override suspend fun obtenerPorId(id: String): ProductoEntity? {
    // LIMIT 1 means at most one row comes back, so a single step is enough.
    val _sql: String = "SELECT * FROM productos WHERE id = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The id is bound as text; an id that matches no row makes the first step return false.
        _stmt.bindText(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfVendedorId: Int = getColumnIndexOrThrow(_stmt, "vendedorId")
        val _columnIndexOfCategoriaId: Int = getColumnIndexOrThrow(_stmt, "categoriaId")
        val _columnIndexOfTitulo: Int = getColumnIndexOrThrow(_stmt, "titulo")
        val _columnIndexOfDescripcion: Int = getColumnIndexOrThrow(_stmt, "descripcion")
        val _columnIndexOfMarca: Int = getColumnIndexOrThrow(_stmt, "marca")
        val _columnIndexOfModelo: Int = getColumnIndexOrThrow(_stmt, "modelo")
        val _columnIndexOfPesoGramos: Int = getColumnIndexOrThrow(_stmt, "pesoGramos")
        val _columnIndexOfTalla: Int = getColumnIndexOrThrow(_stmt, "talla")
        val _columnIndexOfMaterial: Int = getColumnIndexOrThrow(_stmt, "material")
        val _columnIndexOfEstado: Int = getColumnIndexOrThrow(_stmt, "estado")
        val _columnIndexOfPrecioQuetzales: Int = getColumnIndexOrThrow(_stmt, "precioQuetzales")
        val _columnIndexOfPrecioNegociable: Int = getColumnIndexOrThrow(_stmt, "precioNegociable")
        val _columnIndexOfStock: Int = getColumnIndexOrThrow(_stmt, "stock")
        val _columnIndexOfEstadoPublicacion: Int = getColumnIndexOrThrow(_stmt, "estadoPublicacion")
        val _columnIndexOfVendidoAt: Int = getColumnIndexOrThrow(_stmt, "vendidoAt")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfCachedAt: Int = getColumnIndexOrThrow(_stmt, "cachedAt")
        // step is called at most once: true fills _result from the current row, false leaves it
        // null.
        val _result: ProductoEntity?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpVendedorId: String
          _tmpVendedorId = _stmt.getText(_columnIndexOfVendedorId)
          val _tmpCategoriaId: Int
          _tmpCategoriaId = _stmt.getLong(_columnIndexOfCategoriaId).toInt()
          val _tmpTitulo: String
          _tmpTitulo = _stmt.getText(_columnIndexOfTitulo)
          val _tmpDescripcion: String?
          if (_stmt.isNull(_columnIndexOfDescripcion)) {
            _tmpDescripcion = null
          } else {
            _tmpDescripcion = _stmt.getText(_columnIndexOfDescripcion)
          }
          val _tmpMarca: String?
          if (_stmt.isNull(_columnIndexOfMarca)) {
            _tmpMarca = null
          } else {
            _tmpMarca = _stmt.getText(_columnIndexOfMarca)
          }
          val _tmpModelo: String?
          if (_stmt.isNull(_columnIndexOfModelo)) {
            _tmpModelo = null
          } else {
            _tmpModelo = _stmt.getText(_columnIndexOfModelo)
          }
          val _tmpPesoGramos: Int?
          if (_stmt.isNull(_columnIndexOfPesoGramos)) {
            _tmpPesoGramos = null
          } else {
            _tmpPesoGramos = _stmt.getLong(_columnIndexOfPesoGramos).toInt()
          }
          val _tmpTalla: String?
          if (_stmt.isNull(_columnIndexOfTalla)) {
            _tmpTalla = null
          } else {
            _tmpTalla = _stmt.getText(_columnIndexOfTalla)
          }
          val _tmpMaterial: String?
          if (_stmt.isNull(_columnIndexOfMaterial)) {
            _tmpMaterial = null
          } else {
            _tmpMaterial = _stmt.getText(_columnIndexOfMaterial)
          }
          val _tmpEstado: String
          _tmpEstado = _stmt.getText(_columnIndexOfEstado)
          val _tmpPrecioQuetzales: Double
          _tmpPrecioQuetzales = _stmt.getDouble(_columnIndexOfPrecioQuetzales)
          val _tmpPrecioNegociable: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfPrecioNegociable).toInt()
          _tmpPrecioNegociable = _tmp != 0
          val _tmpStock: Int
          _tmpStock = _stmt.getLong(_columnIndexOfStock).toInt()
          val _tmpEstadoPublicacion: String
          _tmpEstadoPublicacion = _stmt.getText(_columnIndexOfEstadoPublicacion)
          val _tmpVendidoAt: String?
          if (_stmt.isNull(_columnIndexOfVendidoAt)) {
            _tmpVendidoAt = null
          } else {
            _tmpVendidoAt = _stmt.getText(_columnIndexOfVendidoAt)
          }
          val _tmpCreatedAt: String
          _tmpCreatedAt = _stmt.getText(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: String
          _tmpUpdatedAt = _stmt.getText(_columnIndexOfUpdatedAt)
          val _tmpCachedAt: Long
          _tmpCachedAt = _stmt.getLong(_columnIndexOfCachedAt)
          // Same positional mapping as in the list queries.
          _result = ProductoEntity(_tmpId,_tmpVendedorId,_tmpCategoriaId,_tmpTitulo,_tmpDescripcion,_tmpMarca,_tmpModelo,_tmpPesoGramos,_tmpTalla,_tmpMaterial,_tmpEstado,_tmpPrecioQuetzales,_tmpPrecioNegociable,_tmpStock,_tmpEstadoPublicacion,_tmpVendidoAt,_tmpCreatedAt,_tmpUpdatedAt,_tmpCachedAt)
        } else {
          // Reached when the query returned no rows.
          _result = null
        }
        _result
      } finally {
        // Closed in finally on both the found and not-found paths.
        _stmt.close()
      }
    }
  }

  /**
   * Lists every product of one seller, newest first; unlike listarActivos there is no
   * estadoPublicacion filter, so rows in any state are returned.
   */
  public override suspend fun listarMios(vendedorId: String): List<ProductoEntity> {
    // vendedorId is the only filter; an unknown seller gives an empty list.
    val _sql: String = "SELECT * FROM productos WHERE vendedorId = ? ORDER BY createdAt DESC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The seller id is bound as text to the one placeholder.
        _stmt.bindText(_argIndex, vendedorId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfVendedorId: Int = getColumnIndexOrThrow(_stmt, "vendedorId")
        val _columnIndexOfCategoriaId: Int = getColumnIndexOrThrow(_stmt, "categoriaId")
        val _columnIndexOfTitulo: Int = getColumnIndexOrThrow(_stmt, "titulo")
        val _columnIndexOfDescripcion: Int = getColumnIndexOrThrow(_stmt, "descripcion")
        val _columnIndexOfMarca: Int = getColumnIndexOrThrow(_stmt, "marca")
        val _columnIndexOfModelo: Int = getColumnIndexOrThrow(_stmt, "modelo")
        val _columnIndexOfPesoGramos: Int = getColumnIndexOrThrow(_stmt, "pesoGramos")
        val _columnIndexOfTalla: Int = getColumnIndexOrThrow(_stmt, "talla")
        val _columnIndexOfMaterial: Int = getColumnIndexOrThrow(_stmt, "material")
        val _columnIndexOfEstado: Int = getColumnIndexOrThrow(_stmt, "estado")
        val _columnIndexOfPrecioQuetzales: Int = getColumnIndexOrThrow(_stmt, "precioQuetzales")
        val _columnIndexOfPrecioNegociable: Int = getColumnIndexOrThrow(_stmt, "precioNegociable")
        val _columnIndexOfStock: Int = getColumnIndexOrThrow(_stmt, "stock")
        val _columnIndexOfEstadoPublicacion: Int = getColumnIndexOrThrow(_stmt, "estadoPublicacion")
        val _columnIndexOfVendidoAt: Int = getColumnIndexOrThrow(_stmt, "vendidoAt")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfCachedAt: Int = getColumnIndexOrThrow(_stmt, "cachedAt")
        // Rows are appended in cursor order, which keeps the createdAt DESC order.
        val _result: MutableList<ProductoEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: ProductoEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpVendedorId: String
          _tmpVendedorId = _stmt.getText(_columnIndexOfVendedorId)
          val _tmpCategoriaId: Int
          _tmpCategoriaId = _stmt.getLong(_columnIndexOfCategoriaId).toInt()
          val _tmpTitulo: String
          _tmpTitulo = _stmt.getText(_columnIndexOfTitulo)
          val _tmpDescripcion: String?
          if (_stmt.isNull(_columnIndexOfDescripcion)) {
            _tmpDescripcion = null
          } else {
            _tmpDescripcion = _stmt.getText(_columnIndexOfDescripcion)
          }
          val _tmpMarca: String?
          if (_stmt.isNull(_columnIndexOfMarca)) {
            _tmpMarca = null
          } else {
            _tmpMarca = _stmt.getText(_columnIndexOfMarca)
          }
          val _tmpModelo: String?
          if (_stmt.isNull(_columnIndexOfModelo)) {
            _tmpModelo = null
          } else {
            _tmpModelo = _stmt.getText(_columnIndexOfModelo)
          }
          val _tmpPesoGramos: Int?
          if (_stmt.isNull(_columnIndexOfPesoGramos)) {
            _tmpPesoGramos = null
          } else {
            _tmpPesoGramos = _stmt.getLong(_columnIndexOfPesoGramos).toInt()
          }
          val _tmpTalla: String?
          if (_stmt.isNull(_columnIndexOfTalla)) {
            _tmpTalla = null
          } else {
            _tmpTalla = _stmt.getText(_columnIndexOfTalla)
          }
          val _tmpMaterial: String?
          if (_stmt.isNull(_columnIndexOfMaterial)) {
            _tmpMaterial = null
          } else {
            _tmpMaterial = _stmt.getText(_columnIndexOfMaterial)
          }
          val _tmpEstado: String
          _tmpEstado = _stmt.getText(_columnIndexOfEstado)
          val _tmpPrecioQuetzales: Double
          _tmpPrecioQuetzales = _stmt.getDouble(_columnIndexOfPrecioQuetzales)
          val _tmpPrecioNegociable: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfPrecioNegociable).toInt()
          // Any non-zero stored value becomes true, as in the other reads.
          _tmpPrecioNegociable = _tmp != 0
          val _tmpStock: Int
          _tmpStock = _stmt.getLong(_columnIndexOfStock).toInt()
          val _tmpEstadoPublicacion: String
          _tmpEstadoPublicacion = _stmt.getText(_columnIndexOfEstadoPublicacion)
          val _tmpVendidoAt: String?
          if (_stmt.isNull(_columnIndexOfVendidoAt)) {
            _tmpVendidoAt = null
          } else {
            _tmpVendidoAt = _stmt.getText(_columnIndexOfVendidoAt)
          }
          val _tmpCreatedAt: String
          _tmpCreatedAt = _stmt.getText(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: String
          _tmpUpdatedAt = _stmt.getText(_columnIndexOfUpdatedAt)
          val _tmpCachedAt: Long
          _tmpCachedAt = _stmt.getLong(_columnIndexOfCachedAt)
          // Same positional mapping as the other read methods.
          _item = ProductoEntity(_tmpId,_tmpVendedorId,_tmpCategoriaId,_tmpTitulo,_tmpDescripcion,_tmpMarca,_tmpModelo,_tmpPesoGramos,_tmpTalla,_tmpMaterial,_tmpEstado,_tmpPrecioQuetzales,_tmpPrecioNegociable,_tmpStock,_tmpEstadoPublicacion,_tmpVendidoAt,_tmpCreatedAt,_tmpUpdatedAt,_tmpCachedAt)
          _result.add(_item)
        }
        _result
      } finally {
        // The statement is closed in finally so it is released even if a read throws.
        _stmt.close()
      }
    }
  }

  /**
   * Deletes the row with the given id; an id that matches nothing deletes nothing and raises no
   * error.
   */
  public override suspend fun borrar(id: String) {
    val _sql: String = "DELETE FROM productos WHERE id = ?"
    // Runs writable inside a transaction, the same mode as the upserts.
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        // A single step executes the DELETE; it returns no rows, so the result of step is ignored.
        _stmt.step()
      } finally {
        // The statement is closed in finally even when the delete throws.
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * Returns an empty list, since every column is read and written directly as text, integer or
     * real without a custom type converter.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
