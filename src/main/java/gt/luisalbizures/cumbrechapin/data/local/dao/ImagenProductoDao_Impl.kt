/*
 * Implements ImagenProductoDao with raw SQLite statements on a RoomDatabase. Both upsert methods
 * share one INSERT OR REPLACE adapter that binds six columns by position. listarDelProducto and
 * borrarDelProducto each prepare their own statement, bind productoId to its single placeholder,
 * and close the statement in finally. Writes run in a transaction through performSuspending, while
 * the listing runs read-only.
 */
package gt.luisalbizures.cumbrechapin.data.local.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement

import gt.luisalbizures.cumbrechapin.data.local.entities.ImagenProductoEntity

import kotlin.reflect.KClass

@Suppress(
    "NAME_SHADOWING",
    "UNCHECKED_CAST",
    "DEPRECATION",
    "REDUNDANT_PROJECTION",
    "REMOVAL"
)
public class ImagenProductoDao_Impl(
    __db: RoomDatabase,
) : ImagenProductoDao {
    private val __db: RoomDatabase

    private val __insertAdapterOfImagenProductoEntity: EntityInsertAdapter<ImagenProductoEntity>
    init {
        this.__db = __db
        this.__insertAdapterOfImagenProductoEntity = object : EntityInsertAdapter<ImagenProductoEntity>() {
            // A row with the same id, or any other conflicting key, is deleted and replaced, so
            // saving an image again with a new orden updates it.
            protected override fun createQuery(): String =
                "INSERT OR REPLACE INTO `imagenes_producto` (`id`,`productoId`,`storagePath`,`orden`,`createdAt`,`cachedAt`) VALUES (?,?,?,?,?,?)"

            // Positions 1 to 6 must stay in the column order of createQuery; every column here is
            // non-null, so there is no bindNull branch.
            protected override fun bind(statement: SQLiteStatement, entity: ImagenProductoEntity) {
                statement.bindText(1, entity.id)
                statement.bindText(2, entity.productoId)
                statement.bindText(3, entity.storagePath)
                statement.bindLong(4, entity.orden.toLong())
                statement.bindText(5, entity.createdAt)
                statement.bindLong(6, entity.cachedAt)
            }
        }
    }

    public override suspend fun upsertAll(imagenes: List<ImagenProductoEntity>): Unit = performSuspending(__db, false, true) { _connection ->
        __insertAdapterOfImagenProductoEntity.insert(_connection, imagenes)
    }

    public override suspend fun upsert(imagen: ImagenProductoEntity): Unit = performSuspending(__db, false, true) { _connection ->
        __insertAdapterOfImagenProductoEntity.insert(_connection, imagen)
    }

    public override suspend fun listarDelProducto(productoId: String): List<ImagenProductoEntity> {
        // The ? is bound to productoId below, so the id is never spliced into the SQL text.
        val _sql: String = "SELECT * FROM imagenes_producto WHERE productoId = ? ORDER BY orden ASC"
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, productoId)
                val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
                val _columnIndexOfProductoId: Int = getColumnIndexOrThrow(_stmt, "productoId")
                val _columnIndexOfStoragePath: Int = getColumnIndexOrThrow(_stmt, "storagePath")
                val _columnIndexOfOrden: Int = getColumnIndexOrThrow(_stmt, "orden")
                val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
                val _columnIndexOfCachedAt: Int = getColumnIndexOrThrow(_stmt, "cachedAt")
                val _result: MutableList<ImagenProductoEntity> = mutableListOf()
                // A productoId with no images gives an empty list, not null.
                while (_stmt.step()) {
                    val _item: ImagenProductoEntity
                    val _tmpId: String
                    _tmpId = _stmt.getText(_columnIndexOfId)
                    val _tmpProductoId: String
                    _tmpProductoId = _stmt.getText(_columnIndexOfProductoId)
                    val _tmpStoragePath: String
                    _tmpStoragePath = _stmt.getText(_columnIndexOfStoragePath)
                    val _tmpOrden: Int
                    _tmpOrden = _stmt.getLong(_columnIndexOfOrden).toInt()
                    val _tmpCreatedAt: String
                    _tmpCreatedAt = _stmt.getText(_columnIndexOfCreatedAt)
                    val _tmpCachedAt: Long
                    _tmpCachedAt = _stmt.getLong(_columnIndexOfCachedAt)
                    // Argument order must match ImagenProductoEntity's constructor: id,
                    // productoId, storagePath, orden, createdAt, cachedAt.
                    _item =
                            ImagenProductoEntity(_tmpId,_tmpProductoId,_tmpStoragePath,_tmpOrden,_tmpCreatedAt,_tmpCachedAt)
                    _result.add(_item)
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Deleting for a productoId with no images changes nothing and does not fail.
     */
    public override suspend fun borrarDelProducto(productoId: String): Unit = performSuspending(__db, false, true) { _connection ->
        val _sql: String = "DELETE FROM imagenes_producto WHERE productoId = ?"
        val _stmt: SQLiteStatement = _connection.prepare(_sql)
        try {
            var _argIndex: Int = 1
            _stmt.bindText(_argIndex, productoId)
            // One step runs the DELETE; its result is ignored because the statement returns no
            // rows.
            _stmt.step()
        } finally {
            _stmt.close()
        }
    }

    public companion object {
        /**
         * No type converters are needed: each column reads and writes as String, Int or Long.
         */
        public fun getRequiredConverters(): List<KClass<*>> = emptyList()
    }
}
