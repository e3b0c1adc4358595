package gt.luisalbizures.cumbrechapin

import android.app.Application
import gt.luisalbizures.cumbrechapin.di.appModule
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin

/** Arranca Koin con [appModule] y el contexto de la app. */
class CumbreChapinApp : Application() {
    override fun onCreate() {
        super.onCreate()
        startKoin {
            androidContext(this@CumbreChapinApp)
            modules(appModule)
        }
    }
}
