package gt.luisalbizures.cumbrechapin.data.local.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import gt.luisalbizures.cumbrechapin.data.local.entities.PerfilEntity
import javax.`annotation`.processing.Generated
import kotlin.reflect.KClass

@Suppress("ktlint:standard:max-line-length", "ktlint:standard:trailing-comma-on-declaration-site")
@Generated(
    value = ["androidx.room.RoomProcessor"],
)
public class PerfilDao_Impl(
    __db: RoomDatabase,
) : PerfilDao {
    private val __db: RoomDatabase

    private val __insertAdapterOfPerfilEntity: EntityInsertAdapter<PerfilEntity>

    init {
        this.__db = __db
        this.__insertAdapterOfPerfilEntity = object : EntityInsertAdapter<PerfilEntity>() {
            protected override fun createQuery(): String =
                    "INSERT OR REPLACE INTO `perfiles` (`id`,`nombreVisible`,`telefono`,`tipo`,`nombreNegocio`,`municipio`,`bio`,`avatarUrl`,`reputacionPuntos`,`createdAt`,`cachedAt`) VALUES (?,?,?,?,?,?,?,?,?,?,?)"

            protected override fun bind(statement: SQLiteStatement, entity: PerfilEntity) {
                statement.bindText(1, entity.id)
                statement.bindText(2, entity.nombreVisible)
                val _tmpTelefono: String? = entity.telefono
                if (_tmpTelefono == null) {
                    statement.bindNull(3)
                } else {
                    statement.bindText(3, _tmpTelefono)
                }
                statement.bindText(4, entity.tipo)
                val _tmpNombreNegocio: String? = entity.nombreNegocio
                if (_tmpNombreNegocio == null) {
                    statement.bindNull(5)
                } else {
                    statement.bindText(5, _tmpNombreNegocio)
                }
                val _tmpMunicipio: String? = entity.municipio
                if (_tmpMunicipio == null) {
                    statement.bindNull(6)
                } else {
                    statement.bindText(6, _tmpMunicipio)
                }
                val _tmpBio: String? = entity.bio
                if (_tmpBio == null) {
                    statement.bindNull(7)
                } else {
                    statement.bindText(7, _tmpBio)
                }
                val _tmpAvatarUrl: String? = entity.avatarUrl
                if (_tmpAvatarUrl == null) {
                    statement.bindNull(8)
                } else {
                    statement.bindText(8, _tmpAvatarUrl)
                }
                statement.bindLong(9, entity.reputacionPuntos.toLong())
                statement.bindText(10, entity.createdAt)
                statement.bindLong(11, entity.cachedAt)
            }
        }
    }

    public override suspend fun upsert(perfil: PerfilEntity): Unit = performSuspending(__db, false, true) { _connection ->
        __insertAdapterOfPerfilEntity.insert(_connection, perfil)
    }

    public override suspend fun obtenerPublico(id: String): PerfilEntity? {
        val _sql: String = "SELECT * FROM perfiles WHERE id = ? LIMIT 1"
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, id)
                val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
                val _columnIndexOfNombreVisible: Int = getColumnIndexOrThrow(_stmt, "nombreVisible")
                val _columnIndexOfTelefono: Int = getColumnIndexOrThrow(_stmt, "telefono")
                val _columnIndexOfTipo: Int = getColumnIndexOrThrow(_stmt, "tipo")
                val _columnIndexOfNombreNegocio: Int = getColumnIndexOrThrow(_stmt, "nombreNegocio")
                val _columnIndexOfMunicipio: Int = getColumnIndexOrThrow(_stmt, "municipio")
                val _columnIndexOfBio: Int = getColumnIndexOrThrow(_stmt, "bio")
                val _columnIndexOfAvatarUrl: Int = getColumnIndexOrThrow(_stmt, "avatarUrl")
                val _columnIndexOfReputacionPuntos: Int = getColumnIndexOrThrow(_stmt, "reputacionPuntos")
                val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
                val _columnIndexOfCachedAt: Int = getColumnIndexOrThrow(_stmt, "cachedAt")
                val _result: PerfilEntity?
                if (_stmt.step()) {
                    val _tmpId: String
                    _tmpId = _stmt.getText(_columnIndexOfId)
                    val _tmpNombreVisible: String
                    _tmpNombreVisible = _stmt.getText(_columnIndexOfNombreVisible)
                    val _tmpTelefono: String?
                    if (_stmt.isNull(_columnIndexOfTelefono)) {
                        _tmpTelefono = null
                    } else {
                        _tmpTelefono = _stmt.getText(_columnIndexOfTelefono)
                    }
                    val _tmpTipo: String
                    _tmpTipo = _stmt.getText(_columnIndexOfTipo)
                    val _tmpNombreNegocio: String?
                    if (_stmt.isNull(_columnIndexOfNombreNegocio)) {
                        _tmpNombreNegocio = null
                    } else {
                        _tmpNombreNegocio = _stmt.getText(_columnIndexOfNombreNegocio)
                    }
                    val _tmpMunicipio: String?
                    if (_stmt.isNull(_columnIndexOfMunicipio)) {
                        _tmpMunicipio = null
                    } else {
                        _tmpMunicipio = _stmt.getText(_columnIndexOfMunicipio)
                    }
                    val _tmpBio: String?
                    if (_stmt.isNull(_columnIndexOfBio)) {
                        _tmpBio = null
                    } else {
                        _tmpBio = _stmt.getText(_columnIndexOfBio)
                    }
                    val _tmpAvatarUrl: String?
                    if (_stmt.isNull(_columnIndexOfAvatarUrl)) {
                        _tmpAvatarUrl = null
                    } else {
                        _tmpAvatarUrl = _stmt.getText(_columnIndexOfAvatarUrl)
                    }
                    val _tmpReputacionPuntos: Int
                    _tmpReputacionPuntos = _stmt.getLong(_columnIndexOfReputacionPuntos).toInt()
                    val _tmpCreatedAt: String
                    _tmpCreatedAt = _stmt.getText(_columnIndexOfCreatedAt)
                    val _tmpCachedAt: Long
                    _tmpCachedAt = _stmt.getLong(_columnIndexOfCachedAt)
                    _result = PerfilEntity(
                        id = _tmpId,
                        nombreVisible = _tmpNombreVisible,
                        telefono = _tmpTelefono,
                        tipo = _tmpTipo,
                        nombreNegocio = _tmpNombreNegocio,
                        municipio = _tmpMunicipio,
                        bio = _tmpBio,
                        avatarUrl = _tmpAvatarUrl,
                        reputacionPuntos = _tmpReputacionPuntos,
                        createdAt = _tmpCreatedAt,
                        cachedAt = _tmpCachedAt,
                    )
                } else {
                    _result = null
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    public companion object {
        public fun getRequiredConverters(): List<KClass<*>> = emptyList()
    }
}
