/*
 * Declares product reports: filing one with a MotivoReporte and optional description, checking for
 * an earlier report by the same user, and listing that user's reports.
 */
package gt.luisalbizures.cumbrechapin.domain.repository

import gt.luisalbizures.cumbrechapin.domain.model.MotivoReporte
import gt.luisalbizures.cumbrechapin.domain.model.Reporte

interface ReporteRepository {
    suspend fun reportar(
        productoId: String,
        reportadoPor: String,
        motivo: MotivoReporte,
        descripcion: String?,
    )

    suspend fun yaReporto(productoId: String, reportadoPor: String): Boolean
    suspend fun listarMios(reportadoPor: String): List<Reporte>
}
