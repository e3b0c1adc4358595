/*
 * Reads and writes rows of the Supabase "reportes" table through the injected client: one insert
 * and two filtered selects, all suspending. No state is kept between calls, and queries filter on
 * the producto_id and reportado_por columns and sort by created_at.
 */
package gt.luisalbizures.cumbrechapin.data.remote

import gt.luisalbizures.cumbrechapin.domain.model.MotivoReporte
import gt.luisalbizures.cumbrechapin.domain.model.NuevoReporte
import gt.luisalbizures.cumbrechapin.domain.model.Reporte
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.postgrest.query.Order

class ReporteRemoteDataSource(
    private val supabase: SupabaseClient,
) {
    /** Registra un reporte. */
    suspend fun crear(
        productoId: String,
        reportadoPor: String,
        motivo: MotivoReporte,
        descripcion: String?,
    ) {
        supabase.from("reportes").insert(
            NuevoReporte(
                productoId = productoId,
                reportadoPor = reportadoPor,
                motivo = motivo,
                descripcion = descripcion?.takeIf(String::isNotBlank),
            )
        )
    }

    /** ¿Este usuario ya reportó esta publicación? */
    suspend fun yaReporto(productoId: String, reportadoPor: String): Boolean =
        supabase.from("reportes").select {
            // Both conditions must match, so a report by the same user on another product does not
            // count.
            filter {
                eq("producto_id", productoId)
                eq("reportado_por", reportadoPor)
            }
            // Only existence matters, so at most one row is fetched; an empty list yields false.
            limit(1)
        }.decodeList<Reporte>().isNotEmpty()

    /** Reportes hechos por el usuario, más reciente primero. */
    suspend fun listarMios(reportadoPor: String): List<Reporte> =
        supabase.from("reportes").select {
            filter { eq("reportado_por", reportadoPor) }
            order("created_at", Order.DESCENDING)
        }.decodeList<Reporte>()
}
