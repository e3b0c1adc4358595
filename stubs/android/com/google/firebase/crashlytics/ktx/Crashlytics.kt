// Stand-in for firebase-crashlytics-ktx: hands out the logging FirebaseCrashlytics stand-in.
package com.google.firebase.crashlytics.ktx

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.ktx.Firebase

val Firebase.crashlytics: FirebaseCrashlytics get() = FirebaseCrashlytics.instance
