/*
 * Concrete AppDatabase that creates, checks and tracks the four cache tables on SQLite
 * connections. Each DAO accessor builds its implementation once, bound to this database, and
 * reuses it. The open delegate creates the tables and the identity row, drops the tables when the
 * schema is rebuilt, and compares each table on disk with its expected columns. The invalidation
 * tracker and clearAllTables both work on the same four table names used in the CREATE statements.
 * Auto-migrations are empty, so schema changes get no automatic migration here.
 */
package gt.luisalbizures.cumbrechapin.data.local

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.execSQL
import androidx.sqlite.SQLiteConnection
import gt.luisalbizures.cumbrechapin.data.local.dao.CategoriaDao
import gt.luisalbizures.cumbrechapin.data.local.dao.CategoriaDao_Impl
import gt.luisalbizures.cumbrechapin.data.local.dao.ImagenProductoDao
import gt.luisalbizures.cumbrechapin.data.local.dao.ImagenProductoDao_Impl
import gt.luisalbizures.cumbrechapin.data.local.dao.PerfilDao
import gt.luisalbizures.cumbrechapin.data.local.dao.PerfilDao_Impl
import gt.luisalbizures.cumbrechapin.data.local.dao.ProductoDao
import gt.luisalbizures.cumbrechapin.data.local.dao.ProductoDao_Impl
import java.util.ArrayList
import java.util.LinkedHashMap
import java.util.LinkedHashSet
import kotlin.reflect.KClass

/**
 * Silences unchecked-cast and deprecation warnings for the whole class.
 */
@Suppress("UNCHECKED_CAST", "DEPRECATION")
public class AppDatabase_Impl : AppDatabase() {
  /**
   * A Kotlin lazy delegate is synchronized by default, so concurrent first calls to productoDao()
   * still share one ProductoDao_Impl.
   */
  private val _productoDao: Lazy<ProductoDao> = lazy {
    ProductoDao_Impl(this)
  }

  /**
   * Same one-time construction as the producto DAO.
   */
  private val _perfilDao: Lazy<PerfilDao> = lazy {
    PerfilDao_Impl(this)
  }

  private val _imagenProductoDao: Lazy<ImagenProductoDao> = lazy {
    ImagenProductoDao_Impl(this)
  }

  private val _categoriaDao: Lazy<CategoriaDao> = lazy {
    CategoriaDao_Impl(this)
  }

  /**
   * The delegate carries schema version 1 and two identity hashes. The first hash must equal the
   * value written into room_master_table by createAllTables.
   */
  protected override fun createOpenDelegate(): RoomOpenDelegate {
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(1,
        "5ea090860931d684f4be6c8055458236", "6b5f96c6804b819adae38e7252c24021") {
      // IF NOT EXISTS makes each statement a no-op for a table that is already there. Column
      // names, types and NOT NULL flags must stay in step with onValidateSchema, or validation
      // fails.
      public override fun createAllTables(connection: SQLiteConnection) {
        // Every table keys on `id`, and none declares a foreign key or index.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `productos` (`id` TEXT NOT NULL, `vendedorId` TEXT NOT NULL, `categoriaId` INTEGER NOT NULL, `titulo` TEXT NOT NULL, `descripcion` TEXT, `marca` TEXT, `modelo` TEXT, `pesoGramos` INTEGER, `talla` TEXT, `material` TEXT, `estado` TEXT NOT NULL, `precioQuetzales` REAL NOT NULL, `precioNegociable` INTEGER NOT NULL, `stock` INTEGER NOT NULL, `estadoPublicacion` TEXT NOT NULL, `vendidoAt` TEXT, `createdAt` TEXT NOT NULL, `updatedAt` TEXT NOT NULL, `cachedAt` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `perfiles` (`id` TEXT NOT NULL, `nombreVisible` TEXT NOT NULL, `telefono` TEXT, `tipo` TEXT NOT NULL, `nombreNegocio` TEXT, `municipio` TEXT, `bio` TEXT, `avatarUrl` TEXT, `reputacionPuntos` INTEGER NOT NULL, `createdAt` TEXT NOT NULL, `cachedAt` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        // productoId is a plain TEXT column with no foreign key, so the schema itself neither
        // rejects images for a missing producto nor removes them when one is deleted.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `imagenes_producto` (`id` TEXT NOT NULL, `productoId` TEXT NOT NULL, `storagePath` TEXT NOT NULL, `orden` INTEGER NOT NULL, `createdAt` TEXT NOT NULL, `cachedAt` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        // Unlike the TEXT ids of the other tables, categorias uses an INTEGER id, which matches
        // productos.categoriaId.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `categorias` (`id` INTEGER NOT NULL, `slug` TEXT NOT NULL, `nombre` TEXT NOT NULL, `icono` TEXT, `orden` INTEGER NOT NULL, `cachedAt` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        // One table holds the identity hash that Room checks on open.
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // INSERT OR REPLACE keeps a single row with the same id however often this runs, with its
        // hash equal to the delegate's first hash.
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '5ea090860931d684f4be6c8055458236')")
      }

      // Drops only the four entity tables. room_master_table stays and gets its row replaced when
      // createAllTables runs again.
      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `productos`")
        connection.execSQL("DROP TABLE IF EXISTS `perfiles`")
        connection.execSQL("DROP TABLE IF EXISTS `imagenes_producto`")
        connection.execSQL("DROP TABLE IF EXISTS `categorias`")
      }

      // Hooks each opened connection into invalidation tracking, so observers of the four tables
      // learn about writes.
      public override fun onOpen(connection: SQLiteConnection) {
        internalInitInvalidationTracker(connection)
      }

      // Removes full-text-search sync triggers before migrations run. The invalidation tracker
      // lists no shadow tables, so there are none to remove here.
      public override fun onPreMigrate(connection: SQLiteConnection) {
        dropFtsSyncTriggers(connection)
      }

      // No extra work after the tables are created.
      public override fun onCreate(connection: SQLiteConnection) {
      }

      // No extra work after migrations.
      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      // Checks productos, perfiles, imagenes_producto and categorias in that order. For each, it
      // builds the expected TableInfo, reads the real one from the connection and compares them.
      // The first mismatch returns an invalid result, and the remaining tables are not checked.
      // Only when all four match is the result valid.
      public override fun onValidateSchema(connection: SQLiteConnection): ValidationResult {
        val _columnsProductos: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        // Arguments: column name, SQL type, NOT NULL flag, primary-key position (1 for id, 0 for
        // all others) and no default value. For example, descripcion is TEXT with false here
        // because its CREATE column lacks NOT NULL.
        _columnsProductos.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsProductos.put("vendedorId", TableInfo.Column("vendedorId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsProductos.put("categoriaId", TableInfo.Column("categoriaId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsProductos.put("titulo", TableInfo.Column("titulo", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsProductos.put("descripcion", TableInfo.Column("descripcion", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsProductos.put("marca", TableInfo.Column("marca", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsProductos.put("modelo", TableInfo.Column("modelo", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsProductos.put("pesoGramos", TableInfo.Column("pesoGramos", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsProductos.put("talla", TableInfo.Column("talla", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsProductos.put("material", TableInfo.Column("material", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsProductos.put("estado", TableInfo.Column("estado", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsProductos.put("precioQuetzales", TableInfo.Column("precioQuetzales", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsProductos.put("precioNegociable", TableInfo.Column("precioNegociable", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsProductos.put("stock", TableInfo.Column("stock", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsProductos.put("estadoPublicacion", TableInfo.Column("estadoPublicacion", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsProductos.put("vendidoAt", TableInfo.Column("vendidoAt", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsProductos.put("createdAt", TableInfo.Column("createdAt", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsProductos.put("updatedAt", TableInfo.Column("updatedAt", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsProductos.put("cachedAt", TableInfo.Column("cachedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // Empty sets mean the expected table has no foreign keys and no indices. An index or
        // foreign key added on disk by other means would make the comparison fail.
        val _foreignKeysProductos: MutableSet<TableInfo.ForeignKey> = LinkedHashSet()
        val _indicesProductos: MutableSet<TableInfo.Index> = LinkedHashSet()
        val _infoProductos: TableInfo = TableInfo("productos", _columnsProductos, _foreignKeysProductos, _indicesProductos)
        val _existingProductos: TableInfo = read(connection, "productos")
        // TableInfo equality compares the table name, columns and constraints, so a renamed column
        // or a changed nullability both count as a mismatch.
        if (!_infoProductos.equals(_existingProductos)) {
          // The failure message names the table and entity class, then prints the expected
          // TableInfo followed by the one found on disk.
          return ValidationResult(false, """
              |productos(gt.luisalbizures.cumbrechapin.data.local.entities.ProductoEntity).
              | Expected:
              |""".trimMargin() + _infoProductos + """
              |
              | Found:
              |""".trimMargin() + _existingProductos)
        }
        // Same check for perfiles: eleven columns, id TEXT as primary key, and telefono,
        // nombreNegocio, municipio, bio and avatarUrl nullable.
        val _columnsPerfiles: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsPerfiles.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPerfiles.put("nombreVisible", TableInfo.Column("nombreVisible", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPerfiles.put("telefono", TableInfo.Column("telefono", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPerfiles.put("tipo", TableInfo.Column("tipo", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPerfiles.put("nombreNegocio", TableInfo.Column("nombreNegocio", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPerfiles.put("municipio", TableInfo.Column("municipio", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPerfiles.put("bio", TableInfo.Column("bio", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPerfiles.put("avatarUrl", TableInfo.Column("avatarUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPerfiles.put("reputacionPuntos", TableInfo.Column("reputacionPuntos", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPerfiles.put("createdAt", TableInfo.Column("createdAt", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPerfiles.put("cachedAt", TableInfo.Column("cachedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysPerfiles: MutableSet<TableInfo.ForeignKey> = LinkedHashSet()
        val _indicesPerfiles: MutableSet<TableInfo.Index> = LinkedHashSet()
        val _infoPerfiles: TableInfo = TableInfo("perfiles", _columnsPerfiles, _foreignKeysPerfiles, _indicesPerfiles)
        val _existingPerfiles: TableInfo = read(connection, "perfiles")
        if (!_infoPerfiles.equals(_existingPerfiles)) {
          return ValidationResult(false, """
              |perfiles(gt.luisalbizures.cumbrechapin.data.local.entities.PerfilEntity).
              | Expected:
              |""".trimMargin() + _infoPerfiles + """
              |
              | Found:
              |""".trimMargin() + _existingPerfiles)
        }
        // Same check for imagenes_producto: six columns, all NOT NULL.
        val _columnsImagenesProducto: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsImagenesProducto.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsImagenesProducto.put("productoId", TableInfo.Column("productoId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsImagenesProducto.put("storagePath", TableInfo.Column("storagePath", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsImagenesProducto.put("orden", TableInfo.Column("orden", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsImagenesProducto.put("createdAt", TableInfo.Column("createdAt", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsImagenesProducto.put("cachedAt", TableInfo.Column("cachedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysImagenesProducto: MutableSet<TableInfo.ForeignKey> = LinkedHashSet()
        val _indicesImagenesProducto: MutableSet<TableInfo.Index> = LinkedHashSet()
        val _infoImagenesProducto: TableInfo = TableInfo("imagenes_producto", _columnsImagenesProducto, _foreignKeysImagenesProducto, _indicesImagenesProducto)
        val _existingImagenesProducto: TableInfo = read(connection, "imagenes_producto")
        if (!_infoImagenesProducto.equals(_existingImagenesProducto)) {
          return ValidationResult(false, """
              |imagenes_producto(gt.luisalbizures.cumbrechapin.data.local.entities.ImagenProductoEntity).
              | Expected:
              |""".trimMargin() + _infoImagenesProducto + """
              |
              | Found:
              |""".trimMargin() + _existingImagenesProducto)
        }
        // Same check for categorias. Here id is INTEGER, and icono is the only nullable column.
        val _columnsCategorias: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsCategorias.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCategorias.put("slug", TableInfo.Column("slug", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCategorias.put("nombre", TableInfo.Column("nombre", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCategorias.put("icono", TableInfo.Column("icono", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCategorias.put("orden", TableInfo.Column("orden", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCategorias.put("cachedAt", TableInfo.Column("cachedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysCategorias: MutableSet<TableInfo.ForeignKey> = LinkedHashSet()
        val _indicesCategorias: MutableSet<TableInfo.Index> = LinkedHashSet()
        val _infoCategorias: TableInfo = TableInfo("categorias", _columnsCategorias, _foreignKeysCategorias, _indicesCategorias)
        val _existingCategorias: TableInfo = read(connection, "categorias")
        if (!_infoCategorias.equals(_existingCategorias)) {
          return ValidationResult(false, """
              |categorias(gt.luisalbizures.cumbrechapin.data.local.entities.CategoriaEntity).
              | Expected:
              |""".trimMargin() + _infoCategorias + """
              |
              | Found:
              |""".trimMargin() + _existingCategorias)
        }
        // Reached only when all four tables matched.
        return ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  /**
   * No shadow tables and no views, so only the four listed tables are watched. The names must
   * match the CREATE statements exactly.
   */
  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = LinkedHashMap()
    val _viewTables: MutableMap<String, Set<String>> = LinkedHashMap()
    return InvalidationTracker(this, _shadowTablesMap, _viewTables,
        "productos", "perfiles", "imagenes_producto", "categorias")
  }

  /**
   * The false argument tells performClear that no foreign keys are involved, which fits a schema
   * where no table declares one.
   */
  public override fun clearAllTables() {
    super.performClear(false, "productos", "perfiles", "imagenes_producto", "categorias")
  }

  /**
   * Maps each DAO interface to the converter classes its implementation reports, so Room can check
   * that those converters are available.
   */
  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = LinkedHashMap()
    _typeConvertersMap.put(ProductoDao::class, ProductoDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(PerfilDao::class, PerfilDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(ImagenProductoDao::class, ImagenProductoDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(CategoriaDao::class, CategoriaDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  /**
   * No auto-migration specs are declared.
   */
  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = LinkedHashSet()
    return _autoMigrationSpecsSet
  }

  /**
   * The list is empty, so a schema version change must be covered by migrations supplied
   * elsewhere.
   */
  public override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>,
      AutoMigrationSpec>): List<Migration> {
    val _autoMigrations: MutableList<Migration> = ArrayList()
    return _autoMigrations
  }

  /**
   * Every call returns the same lazily built instance; the other accessors below work the same
   * way.
   */
  public override fun productoDao(): ProductoDao = _productoDao.value

  public override fun perfilDao(): PerfilDao = _perfilDao.value

  public override fun imagenProductoDao(): ImagenProductoDao = _imagenProductoDao.value

  public override fun categoriaDao(): CategoriaDao = _categoriaDao.value
}
