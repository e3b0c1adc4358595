package gt.luisalbizures.cumbrechapin.data.repository

import gt.luisalbizures.cumbrechapin.data.remote.VersionRemoteDataSource
import gt.luisalbizures.cumbrechapin.domain.model.VersionDisponible
import gt.luisalbizures.cumbrechapin.domain.repository.VersionRepository

class VersionRepositoryImpl(
    private val remote: VersionRemoteDataSource
) : VersionRepository {

    /**
     * There is no cache or fallback here; the remote source already answers null on any failure.
     */
    override suspend fun obtenerVersionDisponible(): VersionDisponible? =
        remote.obtenerVersionDisponible()
}
