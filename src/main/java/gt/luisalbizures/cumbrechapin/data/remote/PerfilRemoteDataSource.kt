package gt.luisalbizures.cumbrechapin.data.remote

import gt.luisalbizures.cumbrechapin.domain.model.CambiosPerfil
import gt.luisalbizures.cumbrechapin.domain.model.MiPerfil
import gt.luisalbizures.cumbrechapin.domain.model.PerfilPublico

import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.postgrest.from

/**
 * Acceso de lectura a `perfiles_publicos` y de lectura/escritura a la fila propia
 * en `perfiles`.
 */
class PerfilRemoteDataSource(private val supabase: SupabaseClient) {

    /**
     * Returns null when no public profile has this id.
     */
    suspend fun obtenerPublico(id: String): PerfilPublico? =
        supabase.from(PERFILES_PUBLICOS)
            .select { filter { eq("id", id) }; limit(1) }
            .decodeList<PerfilPublico>()
            .firstOrNull()

    /**
     * Search is by a name fragment, or also by phone when the text holds digits. Blank or
     * all-space input returns an empty list without querying; at most 10 rows come back.
     */
    suspend fun buscarPublicos(texto: String): List<PerfilPublico> {
        val termino = texto.trim()
        if (termino.isEmpty()) return emptyList()
        val soloDigitos = termino.filter(Char::isDigit)
        val patronNombre = "%$termino%"
        // Digits are pulled out so "55-12 34" still matches a stored "551234"; with no digits the
        // phone filter is skipped.
        val patronTelefono = soloDigitos.takeIf { it.isNotEmpty() }?.let { "%$it%" }

        return supabase.from(PERFILES_PUBLICOS).select {
            filter {
                if (patronTelefono != null) {
                    or {
                        // Dentro de un `or` el valor va entre comillas para que comas o paréntesis no alteren el filtro.
                        ilike("nombre_visible", "\"" + patronNombre.replace("\\", "\\\\").replace("\"", "\\\"") + "\"")
                        // This pattern holds only digits and `%`, so it needs no quoting inside
                        // the `or`.
                        ilike("telefono", patronTelefono)
                    }
                } else {
                    ilike("nombre_visible", patronNombre)
                }
            }
            limit(10)
        }.decodeList()
    }

    /** Lee la fila propia completa. */
    suspend fun obtenerMio(miId: String): MiPerfil? =
        supabase.from(PERFILES).select {
            filter { eq("id", miId) }
            limit(1)
        }.decodeList<MiPerfil>().firstOrNull()

    /**
     * Actualiza la fila propia con [cambios] y devuelve la fila ya actualizada.
     */
    suspend fun actualizarMio(miId: String, cambios: CambiosPerfil): MiPerfil {
        // `select()` asks for the updated row back; `first()` throws if no row with `miId` was
        // updated.
        return supabase.from(PERFILES).update(cambios) {
            select()
            filter { eq("id", miId) }
        }.decodeList<MiPerfil>().first()
    }

    private companion object {
        const val PERFILES = "perfiles"
        const val PERFILES_PUBLICOS = "perfiles_publicos"
    }
}
