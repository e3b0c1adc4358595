/*
 * Declares profile access: reading one's own MiPerfil or another user's PerfilPublico, both
 * nullable, updating one's own through CambiosPerfil, and text search over public profiles.
 */
package gt.luisalbizures.cumbrechapin.domain.repository

import gt.luisalbizures.cumbrechapin.domain.model.CambiosPerfil
import gt.luisalbizures.cumbrechapin.domain.model.MiPerfil
import gt.luisalbizures.cumbrechapin.domain.model.PerfilPublico

interface PerfilRepository {
    suspend fun obtenerMio(miId: String): MiPerfil?
    suspend fun obtenerPublico(id: String): PerfilPublico?
    suspend fun actualizarMio(miId: String, cambios: CambiosPerfil): MiPerfil
    suspend fun buscarPublicos(texto: String): List<PerfilPublico>
}
