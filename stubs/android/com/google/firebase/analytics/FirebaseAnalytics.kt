// Stand-in for Firebase Analytics (not usable here: it needs a Firebase project and Play services).
// Only the members FirebaseTelemetriaRepositoryImpl calls; each one logs what it gets.
package com.google.firebase.analytics

import android.os.Bundle
import android.util.Log

class FirebaseAnalytics internal constructor() {
    fun setAnalyticsCollectionEnabled(enabled: Boolean) = Log.i(TAG, "collectionEnabled=$enabled")
    fun setUserId(id: String?) = Log.i(TAG, "userId=$id")
    fun logEvent(name: String, params: Bundle?) =
        Log.i(TAG, "event=$name ${params?.keySet()?.sorted()?.associateWith { params.get(it) } ?: emptyMap<String, Any?>()}")

    object Event { const val SCREEN_VIEW = "screen_view" }
    object Param {
        const val SCREEN_NAME = "screen_name"
        const val SCREEN_CLASS = "screen_class"
    }

    internal companion object {
        const val TAG = "FirebaseAnalytics"
        val instance = FirebaseAnalytics()
    }
}
