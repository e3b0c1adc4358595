/*
 * Implements CategoriaDao with raw SQLite statements on a RoomDatabase. upsertAll hands the list
 * to one reusable insert adapter, whose INSERT OR REPLACE statement binds six columns by position.
 * listar prepares a SELECT, looks up column indexes by name and builds one CategoriaEntity per
 * row. Both run inside performSuspending: listar is read-only without a transaction, and upsertAll
 * is writable inside a transaction.
 */
package gt.luisalbizures.cumbrechapin.data.local.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement

import gt.luisalbizures.cumbrechapin.data.local.entities.CategoriaEntity

import kotlin.reflect.KClass

@Suppress(
    "NAME_SHADOWING",
    "UNCHECKED_CAST",
    "DEPRECATION",
    "REDUNDANT_PROJECTION",
    "REMOVAL"
)
public class CategoriaDao_Impl(
    __db: RoomDatabase,
) : CategoriaDao {
    private val __db: RoomDatabase

    private val __insertAdapterOfCategoriaEntity: EntityInsertAdapter<CategoriaEntity>
    init {
        this.__db = __db
        this.__insertAdapterOfCategoriaEntity = object : EntityInsertAdapter<CategoriaEntity>() {
            // OR REPLACE removes any row that conflicts on a key, such as the same id, and writes
            // the new one, so repeated saves of a category overwrite it instead of failing.
            protected override fun createQuery(): String =
                "INSERT OR REPLACE INTO `categorias` (`id`,`slug`,`nombre`,`icono`,`orden`,`cachedAt`) VALUES (?,?,?,?,?,?)"

            // Placeholder numbers follow the column order in createQuery; changing one without the
            // other stores values in the wrong columns.
            protected override fun bind(statement: SQLiteStatement, entity: CategoriaEntity) {
                statement.bindLong(1, entity.id.toLong())
                statement.bindText(2, entity.slug)
                statement.bindText(3, entity.nombre)
                // icono is the one nullable column, so null needs bindNull rather than bindText.
                val _tmpIcono: String? = entity.icono
                if (_tmpIcono == null) {
                    statement.bindNull(4)
                } else {
                    statement.bindText(4, _tmpIcono)
                }
                statement.bindLong(5, entity.orden.toLong())
                statement.bindLong(6, entity.cachedAt)
            }
        }
    }

    /**
     * The whole list is written in one transaction; an empty list writes nothing.
     */
    public override suspend fun upsertAll(categorias: List<CategoriaEntity>): Unit = performSuspending(__db, false, true) { _connection ->
        __insertAdapterOfCategoriaEntity.insert(_connection, categorias)
    }

    public override suspend fun listar(): List<CategoriaEntity> {
        val _sql: String = "SELECT * FROM categorias ORDER BY orden ASC"
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            // finally closes the statement even when a column lookup or read throws.
            try {
                // Throws if the result lacks a named column, as happens when the table schema and
                // the entity disagree.
                val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
                val _columnIndexOfSlug: Int = getColumnIndexOrThrow(_stmt, "slug")
                val _columnIndexOfNombre: Int = getColumnIndexOrThrow(_stmt, "nombre")
                val _columnIndexOfIcono: Int = getColumnIndexOrThrow(_stmt, "icono")
                val _columnIndexOfOrden: Int = getColumnIndexOrThrow(_stmt, "orden")
                val _columnIndexOfCachedAt: Int = getColumnIndexOrThrow(_stmt, "cachedAt")
                val _result: MutableList<CategoriaEntity> = mutableListOf()
                // step returns false after the last row, so an empty table yields an empty list.
                while (_stmt.step()) {
                    val _item: CategoriaEntity
                    val _tmpId: Int
                    // toInt keeps only the low 32 bits, so a stored value beyond the Int range
                    // wraps.
                    _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
                    val _tmpSlug: String
                    _tmpSlug = _stmt.getText(_columnIndexOfSlug)
                    val _tmpNombre: String
                    _tmpNombre = _stmt.getText(_columnIndexOfNombre)
                    val _tmpIcono: String?
                    if (_stmt.isNull(_columnIndexOfIcono)) {
                        _tmpIcono = null
                    } else {
                        _tmpIcono = _stmt.getText(_columnIndexOfIcono)
                    }
                    val _tmpOrden: Int
                    _tmpOrden = _stmt.getLong(_columnIndexOfOrden).toInt()
                    val _tmpCachedAt: Long
                    _tmpCachedAt = _stmt.getLong(_columnIndexOfCachedAt)
                    // Arguments are positional and must follow CategoriaEntity's parameter order.
                    _item = CategoriaEntity(_tmpId,_tmpSlug,_tmpNombre,_tmpIcono,_tmpOrden,_tmpCachedAt)
                    _result.add(_item)
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    public companion object {
        /**
         * No type converters are needed: every column reads and writes as Int, Long or String.
         */
        public fun getRequiredConverters(): List<KClass<*>> = emptyList()
    }
}
