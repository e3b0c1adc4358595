// Stand-in for Firebase Crashlytics (not usable here: it needs a Firebase project and its Gradle
// plugin's build id). Only the members FirebaseTelemetriaRepositoryImpl calls; each one logs what it gets.
package com.google.firebase.crashlytics

import android.util.Log

class FirebaseCrashlytics internal constructor() {
    fun setCrashlyticsCollectionEnabled(enabled: Boolean) = Log.i(TAG, "collectionEnabled=$enabled")
    fun setUserId(id: String) = Log.i(TAG, "userId=$id")
    fun log(message: String) = Log.i(TAG, "log=$message")
    fun recordException(throwable: Throwable) = Log.w(TAG, "nonFatal=$throwable")
    fun setCustomKey(key: String, value: String) = Log.i(TAG, "key $key=$value")

    internal companion object {
        const val TAG = "FirebaseCrashlytics"
        val instance = FirebaseCrashlytics()
    }
}
