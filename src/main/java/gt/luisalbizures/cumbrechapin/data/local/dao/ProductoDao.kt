package gt.luisalbizures.cumbrechapin.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import gt.luisalbizures.cumbrechapin.data.local.entities.ProductoEntity

@Dao
interface ProductoDao {
    // Upsert de un producto completo. REPLACE borra la fila vieja (y disparara el
    // CASCADE a sus imagenes) y luego inserta la nueva.
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(producto: ProductoEntity)

    /**
     * Same REPLACE as upsert: every id already stored loses its images.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertAll(productos: List<ProductoEntity>)

    // Catalogo: productos activos, con orden determinista al final para que
    // no salten filas cuando hay empates.
    @Query(
        """
        SELECT * FROM productos
        WHERE estado = 'activo'
        ORDER BY promovido DESC, createdAt DESC, id ASC
        """,
    )
    suspend fun listarActivos(): List<ProductoEntity>

    // Espejo local de "mis publicaciones", ordenado por createdAt DESC.
    @Query(
        """
        SELECT * FROM productos
        WHERE vendedorId = :vendedorId
        ORDER BY createdAt DESC, id ASC
        """,
    )
    suspend fun listarMios(vendedorId: String): List<ProductoEntity>

    /**
     * Null when no product has this id.
     */
    @Query("SELECT * FROM productos WHERE id = :id")
    suspend fun obtenerPorId(id: String): ProductoEntity?

    // Busqueda local por titulo, filtrable por categoria.
    @Query(
        """
        SELECT * FROM productos
        WHERE estado = 'activo'
          AND (:categoriaId IS NULL OR categoriaId = :categoriaId)
          AND titulo LIKE '%' || :texto || '%'
        """,
    )
    /**
     * A null categoriaId matches every category. An empty texto matches all active products, and %
     * or _ inside texto act as wildcards. Result order is not fixed.
     */
    suspend fun buscar(
        texto: String?,
        categoriaId: Int?,
    ): List<ProductoEntity>

    /**
     * Images go with it through CASCADE; an unknown id deletes nothing.
     */
    @Query("DELETE FROM productos WHERE id = :id")
    suspend fun borrar(id: String)
}
