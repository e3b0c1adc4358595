package gt.luisalbizures.cumbrechapin.ui.common

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.net.Uri
import androidx.exifinterface.media.ExifInterface
import java.io.ByteArrayOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Helper para comprimir imágenes seleccionadas de la galería antes de
 * subirlas.
 *
 * ## Decisiones de diseño (MVP)
 *
 * - Lado largo máximo `1920 px`. Si la foto es cuadrada o más
 *   horizontal que vertical, baja a `1920` por la dimensión X. Si es
 *   más vertical, baja por la Y. **Nunca** se hace upscaling.
 * - JPEG con calidad `85`. Balance peso/calidad razonable.
 * - **EXIF descartado.** Bitmap.compress no copia los tags EXIF del
 *   archivo original, lo que efectivamente borra GPS, marca de
 *   cámara, hora exacta y otros metadata sensible. Bueno para
 *   privacidad.
 * - **Orientación correcta.** Leemos el tag `Orientation` del EXIF
 *   original y rotamos el bitmap reducido para que se vea como el
 *   usuario lo capturó (sin tag EXIF que aplicar luego).
 * - **Decodificación en dos pasos** (`inJustDecodeBounds` primero,
 *   luego decode con `inSampleSize` calculado) para evitar
 *   `OutOfMemoryError` en imágenes grandes (12+ MP).
 *
 * ## Formato de salida
 *
 * Solo JPEG (`image/jpeg`).
 *
 * ## Threading
 *
 * Toda la I/O y la CPU corren dentro de `Dispatchers.IO` para no
 * bloquear el hilo principal. La función es suspend y debe llamarse
 * desde un coroutine scope.
 */
object ImageCompression {

    /**
     * Comprime la imagen apuntada por [uri] y devuelve los bytes
     * resultantes como un [ByteArray].
     *
     * @param context `Context` con acceso al `ContentResolver` que
     *   reconoció el [uri]. Típicamente el `applicationContext`.
     * @param uri URI de la imagen seleccionada.
     * @param maxLadoLargoPx Lado máximo absoluto. La dimensión mayor
     *   de la imagen de salida no excederá este valor.
     * @param calidadJpeg Calidad JPEG (0-100). 85 es un buen balance
     *   visual/peso para redes sociales.
     * @return `Result.success(bytes)` al terminar la compresión, o
     *   `Result.failure(t)` si el archivo no se pudo abrir o no es
     *   una imagen válida.
     */
    suspend fun comprimirImagen(
        context: Context,
        uri: Uri,
        maxLadoLargoPx: Int = 1920,
        calidadJpeg: Int = 85
    ): Result<ByteArray> = withContext(Dispatchers.IO) {
        // Any exception from opening, decoding or compressing ends up as Result.failure instead of
        // propagating to the caller.
        runCatching {
            // 1) Pre-leer dimensiones sin cargar el bitmap completo.
            val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            context.contentResolver.openInputStream(uri).use { input ->
                BitmapFactory.decodeStream(input, null, bounds)
            }
            val anchoOriginal = bounds.outWidth
            val altoOriginal = bounds.outHeight
            // When the stream is not a decodable image, the bounds stay non-positive. Throwing
            // here turns the error into Result.failure through runCatching instead of decoding
            // with empty dimensions.
            if (anchoOriginal <= 0 || altoOriginal <= 0) {
                throw IllegalArgumentException("No se pudieron leer las dimensiones de la imagen.")
            }

            // 2) Calcular inSampleSize (potencia de 2) para reducir
            //    memoria en la decodificación inicial.
            val sampleSize = calcularInSampleSize(
                anchoOriginal, altoOriginal, maxLadoLargoPx
            )

            // 3) Decodificar el bitmap reducido.
            val opciones = BitmapFactory.Options().apply {
                inSampleSize = sampleSize
                // ARGB_8888 uses 4 bytes per pixel, so a 2000x1500 decode takes about 12 MB. That
                // is why the sample is computed before this decode.
                inPreferredConfig = Bitmap.Config.ARGB_8888
            }
            val bitmapReducido = context.contentResolver.openInputStream(uri).use { input ->
                BitmapFactory.decodeStream(input, null, opciones)
            }
                ?: throw IllegalStateException("BitmapFactory devolvió null al decodificar.")

            // 4) Ajustar tamaño final (inSampleSize es power-of-2, no
            //    garantiza el lado largo <= máximo deseado).
            val bitmapFinal = ajustarTamanoYRotacion(
                contexto = context,
                uri = uri,
                bitmap = bitmapReducido,
                maxLadoLargo = maxLadoLargoPx
            )

            // 5) Comprimir a JPEG y devolver bytes.
            ByteArrayOutputStream().use { salida ->
                bitmapFinal.compress(
                    Bitmap.CompressFormat.JPEG,
                    calidadJpeg,
                    salida
                )
                // The bytes are copied out before use closes the stream. Closing a
                // ByteArrayOutputStream does not discard its contents.
                salida.toByteArray()
            }
        }
    }

    /**
     * Calcula el `inSampleSize` más pequeño posible (potencia de 2)
     * tal que el lado largo reducido no supere el doble del lado
     * largo objetivo. Deja margen suficiente para el ajuste fino
     * posterior.
     */
    private fun calcularInSampleSize(
        anchoOriginal: Int,
        altoOriginal: Int,
        objetivo: Int
    ): Int {
        // A long side already at or under twice the target keeps the sample at 1, so the image is
        // decoded at full resolution.
        var sample = 1
        val ladoLargo = maxOf(anchoOriginal, altoOriginal)
        // The loop doubles the sample until the decoded long side is at most twice the target. For
        // example, with a 4000 px long side and a 1920 target, 4000 > 3840 gives sample 2. Then
        // 2000 ≤ 3840 stops the loop, so the decode comes out at 2000 px and the fine scaling does
        // the rest.
        while (ladoLargo / sample > objetivo * 2) {
            sample *= 2
        }
        return sample
    }

    /**
     * Aplica los pasos finales: (a) escalado fino al lado largo
     * objetivo, (b) corrección de orientación según EXIF.
     *
     * Cualquiera de los pasos sobre el bitmap intermedio recicla el
     * bitmap anterior para liberar memoria nativa.
     */
    private fun ajustarTamanoYRotacion(
        contexto: Context,
        uri: Uri,
        bitmap: Bitmap,
        maxLadoLargo: Int
    ): Bitmap {
        val anchoActual = bitmap.width
        val altoActual = bitmap.height
        val ladoLargoActual = maxOf(anchoActual, altoActual)

        val bitmapEscalado = if (ladoLargoActual > maxLadoLargo) {
            val factor = maxLadoLargo.toFloat() / ladoLargoActual
            // Both sides use the same factor, so the aspect ratio is kept, and toInt truncates.
            // For example, 2000x1500 with a factor of 0.96 becomes 1920x1440.
            val nuevoAncho = (anchoActual * factor).toInt()
            val nuevoAlto = (altoActual * factor).toInt()
            Bitmap.createScaledBitmap(bitmap, nuevoAncho, nuevoAlto, true)
                .also { escalado ->
                    if (escalado != bitmap) {
                        bitmap.recycle()
                    }
                }
        } else {
            // Sin upscaling: si la foto ya está más chica, la
            // mantenemos a su tamaño original.
            bitmap
        }

        // Orientation is applied after scaling, so the rotation works on the smaller bitmap. A 90°
        // or 270° turn swaps width and height, but the long side stays within the maximum.
        val rotacionGrados = leerRotacionExif(contexto, uri)
        if (rotacionGrados == 0f) {
            return bitmapEscalado
        }

        val matriz = Matrix().apply {
            postRotate(rotacionGrados)
        }
        val bitmapRotado = Bitmap.createBitmap(
            bitmapEscalado,
            0,
            0,
            bitmapEscalado.width,
            bitmapEscalado.height,
            matriz,
            /* filter = */ true
        )
        // Same rule as with scaling: recycle the input only when createBitmap produced a new
        // bitmap, never the one being returned.
        if (bitmapRotado != bitmapEscalado) {
            bitmapEscalado.recycle()
        }
        return bitmapRotado
    }

    /**
     * Lee el tag `Orientation` del EXIF del archivo y devuelve los
     * grados de rotación a aplicar para corregir la orientación.
     * Devuelve 0 si no hay EXIF o si la orientación ya es correcta.
     *
     * Mapa:
     * - 1 (NORMAL)         →   0°
     * - 3 (ROTATE_180)     → 180°
     * - 6 (ROTATE_90)      →  90°
     * - 8 (ROTATE_270)     → 270°
     */
    private fun leerRotacionExif(contexto: Context, uri: Uri): Float {
        return try {
            // This is a third stream on the same uri, because the earlier decodes already consumed
            // theirs. A null stream is treated as "no rotation".
            contexto.contentResolver.openInputStream(uri)?.use { input ->
                val exif = ExifInterface(input)
                when (exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL
                )) {
                    // Mirrored orientations (flip, transpose, transverse) fall into else and come
                    // out unrotated.
                    ExifInterface.ORIENTATION_ROTATE_90 -> 90f
                    ExifInterface.ORIENTATION_ROTATE_180 -> 180f
                    ExifInterface.ORIENTATION_ROTATE_270 -> 270f
                    else -> 0f
                }
            } ?: 0f
        } catch (t: Exception) {
            // Si no se puede leer el EXIF, no bloqueamos la
            // compresión por esto — el bitmap sale sin rotar.
            0f
        }
    }
}
