/*
 * Sends user identity, events, screen views, non-fatal errors and crash keys to Firebase
 * Crashlytics and Analytics. Collection for both SDKs is switched on when an instance is built,
 * before any method runs. Event parameters are converted to a Bundle by a private extension.
 */
package gt.luisalbizures.cumbrechapin.data.repository

import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import gt.luisalbizures.cumbrechapin.domain.repository.TelemetriaRepository

/**
 * Delega en el SDK de Firebase (Crashlytics y Analytics).
 */
class FirebaseTelemetriaRepositoryImpl : TelemetriaRepository {

    private val crashlytics = Firebase.crashlytics
    private val analytics = Firebase.analytics

    /**
     * Runs once per instance, so every method below reports with collection enabled.
     */
    init {
        // Habilita explícitamente la recolección de ambos SDK.
        crashlytics.setCrashlyticsCollectionEnabled(true)
        analytics.setAnalyticsCollectionEnabled(true)
    }

    override fun identificarUsuario(usuarioId: String?) {
        // Crashlytics takes a non-null id, so a null user becomes an empty string, while Analytics
        // receives the null as is.
        crashlytics.setUserId(usuarioId ?: "")
        analytics.setUserId(usuarioId)
    }

    override fun registrarEvento(nombre: String, parametros: Map<String, Any?>) {
        analytics.logEvent(nombre, parametros.toBundle())
    }

    override fun registrarPantalla(nombrePantalla: String) {
        val bundle = Bundle().apply {
            // The screen name fills both name and class, so two screens with the same name are not
            // told apart.
            putString(FirebaseAnalytics.Param.SCREEN_NAME, nombrePantalla)
            putString(FirebaseAnalytics.Param.SCREEN_CLASS, nombrePantalla)
        }
        analytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle)
    }

    override fun registrarErrorNoFatal(throwable: Throwable, contextoExtra: String?) {
        // The context line is logged before the exception so it appears alongside that report.
        if (contextoExtra != null) crashlytics.log(contextoExtra)
        crashlytics.recordException(throwable)
    }

    override fun fijarContextoCrash(clave: String, valor: String) {
        crashlytics.setCustomKey(clave, valor)
    }

    /**
     * Values other than the six handled types are stored as their toString text, nulls included: a
     * null becomes "null" and a list [1, 2] becomes "[1, 2]".
     */
    private fun Map<String, Any?>.toBundle(): Bundle = Bundle().apply {
        for ((clave, valor) in this@toBundle) {
            // Los tipos no soportados directamente se envían como texto.
            when (valor) {
                is String -> putString(clave, valor)
                is Int -> putInt(clave, valor)
                is Long -> putLong(clave, valor)
                is Double -> putDouble(clave, valor)
                is Float -> putFloat(clave, valor)
                is Boolean -> putBoolean(clave, valor)
                else -> putString(clave, valor.toString())
            }
        }
    }
}
