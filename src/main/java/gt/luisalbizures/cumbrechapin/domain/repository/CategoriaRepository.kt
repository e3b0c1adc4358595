/*
 * Declares a single suspending read that returns all Categoria entries.
 */
package gt.luisalbizures.cumbrechapin.domain.repository

import gt.luisalbizures.cumbrechapin.domain.model.Categoria

interface CategoriaRepository {
    suspend fun obtenerCategorias(): List<Categoria>
}
