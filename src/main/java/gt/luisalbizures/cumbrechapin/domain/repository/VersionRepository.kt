/*
 * Declares one suspending lookup of the available VersionDisponible, which may be null.
 */
package gt.luisalbizures.cumbrechapin.domain.repository

import gt.luisalbizures.cumbrechapin.domain.model.VersionDisponible

interface VersionRepository {
    suspend fun obtenerVersionDisponible(): VersionDisponible?
}
