/*
 * Declares the app's Room database over four cache tables for productos, perfiles, imagenes de
 * producto and categorias at schema version 1. Each abstract accessor hands out the DAO for one
 * table, and the concrete subclass builds them. The companion holds the file name used when the
 * database is opened.
 */
package gt.luisalbizures.cumbrechapin.data.local

import androidx.room.Database
import androidx.room.RoomDatabase
import gt.luisalbizures.cumbrechapin.data.local.dao.CategoriaDao
import gt.luisalbizures.cumbrechapin.data.local.dao.ImagenProductoDao
import gt.luisalbizures.cumbrechapin.data.local.dao.PerfilDao
import gt.luisalbizures.cumbrechapin.data.local.dao.ProductoDao
import gt.luisalbizures.cumbrechapin.data.local.entities.CategoriaEntity
import gt.luisalbizures.cumbrechapin.data.local.entities.ImagenProductoEntity
import gt.luisalbizures.cumbrechapin.data.local.entities.PerfilEntity
import gt.luisalbizures.cumbrechapin.data.local.entities.ProductoEntity

/**
 * Any change to an entity's columns needs a higher version, or the stored identity hash no longer
 * matches when the database is opened.
 */
@Database(
    entities = [
        ProductoEntity::class,
        PerfilEntity::class,
        ImagenProductoEntity::class,
        CategoriaEntity::class,
    ],
    version = 1,
    exportSchema = true,
)
abstract class AppDatabase : RoomDatabase() {
    abstract fun productoDao(): ProductoDao
    abstract fun perfilDao(): PerfilDao
    abstract fun imagenProductoDao(): ImagenProductoDao
    abstract fun categoriaDao(): CategoriaDao

    companion object {
        /**
         * Keeping the file name in one place means every caller opens the same cache; a different
         * name would open a separate, empty database.
         */
        const val DB_NAME = "cumbrechapin-cache.db"
    }
}
