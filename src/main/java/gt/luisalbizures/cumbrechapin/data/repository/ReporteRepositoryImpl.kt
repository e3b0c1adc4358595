/*
 * Passes each report operation straight to the remote report source with no cache, mapping or
 * catching, so any exception from those calls reaches the caller.
 */
package gt.luisalbizures.cumbrechapin.data.repository

import gt.luisalbizures.cumbrechapin.data.remote.ReporteRemoteDataSource
import gt.luisalbizures.cumbrechapin.domain.model.MotivoReporte
import gt.luisalbizures.cumbrechapin.domain.model.Reporte
import gt.luisalbizures.cumbrechapin.domain.repository.ReporteRepository

class ReporteRepositoryImpl(
    private val remote: ReporteRemoteDataSource
) : ReporteRepository {

    override suspend fun reportar(
        productoId: String,
        reportadoPor: String,
        motivo: MotivoReporte,
        descripcion: String?
    ) {
        remote.crear(productoId, reportadoPor, motivo, descripcion)
    }

    /**
     * The answer comes only from the remote source and depends on both the product and the
     * reporter.
     */
    override suspend fun yaReporto(productoId: String, reportadoPor: String): Boolean =
        remote.yaReporto(productoId, reportadoPor)

    override suspend fun listarMios(reportadoPor: String): List<Reporte> =
        remote.listarMios(reportadoPor)
}
