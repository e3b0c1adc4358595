/*
 * Builds every app-level dependency and controls how it is shared, all in one Koin module. The
 * definitions form a chain: the Supabase client and the Room database are created once, and the
 * DAOs come from that database. Data sources and repositories get their constructor arguments by
 * type from earlier definitions, and repositories are also exposed under their domain interfaces.
 * ViewModels sit at the end, taking repositories plus any screen parameters passed at injection
 * time. No single here is marked to start eagerly, so each is built on first request and
 * configuration errors appear then, not when the module loads.
 */
package gt.luisalbizures.cumbrechapin.di

import androidx.room.Room
import gt.luisalbizures.cumbrechapin.BuildConfig
import gt.luisalbizures.cumbrechapin.data.local.AppDatabase
import gt.luisalbizures.cumbrechapin.data.local.dao.CategoriaDao
import gt.luisalbizures.cumbrechapin.data.local.dao.ImagenProductoDao
import gt.luisalbizures.cumbrechapin.data.local.dao.PerfilDao
import gt.luisalbizures.cumbrechapin.data.local.dao.ProductoDao
import gt.luisalbizures.cumbrechapin.data.remote.CalificacionRemoteDataSource
import gt.luisalbizures.cumbrechapin.data.remote.CategoriaRemoteDataSource
import gt.luisalbizures.cumbrechapin.data.remote.FavoritoRemoteDataSource
import gt.luisalbizures.cumbrechapin.data.remote.ImagenProductoRemoteDataSource
import gt.luisalbizures.cumbrechapin.data.remote.PerfilRemoteDataSource
import gt.luisalbizures.cumbrechapin.data.remote.ProductoRemoteDataSource
import gt.luisalbizures.cumbrechapin.data.remote.ReporteRemoteDataSource
import gt.luisalbizures.cumbrechapin.data.remote.VersionRemoteDataSource
import gt.luisalbizures.cumbrechapin.data.remote.WikipediaImageDataSource
import gt.luisalbizures.cumbrechapin.data.repository.AuthRepositoryImpl
import gt.luisalbizures.cumbrechapin.data.repository.CalificacionRepositoryImpl
import gt.luisalbizures.cumbrechapin.data.repository.CategoriaRepositoryImpl
import gt.luisalbizures.cumbrechapin.data.repository.ConectividadRepositoryImpl
import gt.luisalbizures.cumbrechapin.data.repository.FavoritoRepositoryImpl
import gt.luisalbizures.cumbrechapin.data.repository.FirebaseTelemetriaRepositoryImpl
import gt.luisalbizures.cumbrechapin.data.repository.ImagenProductoRepositoryImpl
import gt.luisalbizures.cumbrechapin.data.repository.PerfilRepositoryImpl
import gt.luisalbizures.cumbrechapin.data.repository.ProductoRepositoryImpl
import gt.luisalbizures.cumbrechapin.data.repository.ReporteRepositoryImpl
import gt.luisalbizures.cumbrechapin.data.repository.StorageRepositoryImpl
import gt.luisalbizures.cumbrechapin.data.repository.VersionRepositoryImpl
import gt.luisalbizures.cumbrechapin.domain.repository.AuthRepository
import gt.luisalbizures.cumbrechapin.domain.repository.CalificacionRepository
import gt.luisalbizures.cumbrechapin.domain.repository.CategoriaRepository
import gt.luisalbizures.cumbrechapin.domain.repository.ConectividadRepository
import gt.luisalbizures.cumbrechapin.domain.repository.FavoritoRepository
import gt.luisalbizures.cumbrechapin.domain.repository.ImagenProductoRepository
import gt.luisalbizures.cumbrechapin.domain.repository.PerfilRepository
import gt.luisalbizures.cumbrechapin.domain.repository.ProductoRepository
import gt.luisalbizures.cumbrechapin.domain.repository.ReporteRepository
import gt.luisalbizures.cumbrechapin.domain.repository.StorageRepository
import gt.luisalbizures.cumbrechapin.domain.repository.TelemetriaRepository
import gt.luisalbizures.cumbrechapin.domain.repository.VersionRepository
import gt.luisalbizures.cumbrechapin.ui.atlas.AtlasVolcanicoViewModel
import gt.luisalbizures.cumbrechapin.ui.atlas.VolcanDetalleViewModel
import gt.luisalbizures.cumbrechapin.ui.auth.AuthViewModel
import gt.luisalbizures.cumbrechapin.ui.detalle.DetalleViewModel
import gt.luisalbizures.cumbrechapin.ui.detalle.ReportarProductoViewModel
import gt.luisalbizures.cumbrechapin.ui.favoritos.MisFavoritosViewModel
import gt.luisalbizures.cumbrechapin.ui.feed.CalificarVendedorViewModel
import gt.luisalbizures.cumbrechapin.ui.feed.FeedViewModel
import gt.luisalbizures.cumbrechapin.ui.mispublicaciones.MarcarVendidoViewModel
import gt.luisalbizures.cumbrechapin.ui.mispublicaciones.MisPublicacionesViewModel
import gt.luisalbizures.cumbrechapin.ui.perfil.MiPerfilViewModel
import gt.luisalbizures.cumbrechapin.ui.publicar.PublicarProductoViewModel
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.auth.Auth
import io.github.jan.supabase.createSupabaseClient
import io.github.jan.supabase.postgrest.Postgrest
import io.github.jan.supabase.realtime.Realtime
import io.github.jan.supabase.serializer.KotlinXSerializer
import io.github.jan.supabase.storage.Storage
import kotlinx.serialization.json.Json
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.bind
import org.koin.dsl.module

/**
 * Módulo Koin de toda la app: cliente Supabase, base Room y sus DAOs,
 * data sources, repositorios (bindeados a sus interfaces) y ViewModels.
 */
val appModule = module {

    // ─── Cliente Supabase ───────────────────────────────────────────────
    // Los valores salen de BuildConfig, que se genera leyendo local.properties en build time.
    single<SupabaseClient> {
        // The require checks run inside the single's factory. A blank value therefore throws
        // IllegalArgumentException the first time anything resolves SupabaseClient, so a
        // misconfigured client is never built. isNotBlank also rejects values that contain only
        // whitespace.
        val url = BuildConfig.SUPABASE_URL.also {
            require(it.isNotBlank()) {
                "SUPABASE_URL no configurado. Pegá la URL en local.properties."
            }
        }
        // Same check for the key, run after the URL check, so when both values are missing only
        // the URL message is reported.
        val anonKey = BuildConfig.SUPABASE_ANON_KEY.also {
            require(it.isNotBlank()) {
                "SUPABASE_ANON_KEY no configurada. Pegá la anon key en local.properties."
            }
        }
        // Because this is a single, this one client, together with its Auth session state, is
        // shared by every definition that resolves SupabaseClient.
        createSupabaseClient(supabaseUrl = url, supabaseKey = anonKey) {
            // Defaults are sent too: an update only changes the columns it is sent, so a cleared
            // field or an unticked box has to be in the body to be saved.
            defaultSerializer = KotlinXSerializer(Json { encodeDefaults = true })
            // Only installed plugins can be used through the client; these four cover table
            // queries, sign-in, file storage and realtime channels.
            install(Postgrest)
            install(Auth)
            install(Storage)
            install(Realtime)
        }
    }

    // ─── Base de datos local (Room) + DAOs ──────────────────────────────
    // La base es una cache de lo que ya vino de Supabase.
    single<AppDatabase> {
        // androidContext() needs the Android context registered when Koin starts; without it,
        // resolving the database throws.
        Room.databaseBuilder(
            androidContext(),
            AppDatabase::class.java,
            AppDatabase.DB_NAME,
        )
            // Al ser solo una cache, ante un cambio de schema se descarta sin migrar.
            .fallbackToDestructiveMigration(true)
            .build()
    }

    // Each DAO single resolves AppDatabase first, so the first DAO requested also creates the
    // database, and every DAO comes from that same instance.
    single<ProductoDao> { get<AppDatabase>().productoDao() }
    single<PerfilDao> { get<AppDatabase>().perfilDao() }
    single<ImagenProductoDao> { get<AppDatabase>().imagenProductoDao() }
    single<CategoriaDao> { get<AppDatabase>().categoriaDao() }

    // ─── Monitor de conectividad + data sources ─────────────────────────
    single<ConectividadRepository> { ConectividadRepositoryImpl(androidContext()) }

    // Each get() is resolved by the type of the constructor parameter in its position, so each
    // data source receives whichever definition in this module matches that type.
    single { CategoriaRemoteDataSource(get()) }
    single { ProductoRemoteDataSource(get()) }
    single { ImagenProductoRemoteDataSource(get()) }
    single { PerfilRemoteDataSource(get()) }
    single { FavoritoRemoteDataSource(get()) }
    single { ReporteRemoteDataSource(get()) }
    single { CalificacionRemoteDataSource(get()) }
    // These two take no constructor arguments, so nothing from this module, including the Supabase
    // client, is passed to them.
    single { VersionRemoteDataSource() }
    single { WikipediaImageDataSource() }

    // ─── Repositorios ───────────────────────────────────────────────────
    single { CategoriaRepositoryImpl(get(), get()) } bind CategoriaRepository::class
    // bind also registers the implementation under its interface, so a request for
    // ProductoRepository and one for ProductoRepositoryImpl return the same instance. The two
    // get() calls infer their types from the first and second constructor parameters.
    single { ProductoRepositoryImpl(get(), get()) } bind ProductoRepository::class
    single { ImagenProductoRepositoryImpl(get(), get()) } bind ImagenProductoRepository::class
    single { PerfilRepositoryImpl(get(), get()) } bind PerfilRepository::class
    // The named argument resolves the single client declared above, so these two repositories use
    // its Auth session.
    single { AuthRepositoryImpl(supabase = get()) } bind AuthRepository::class
    single { StorageRepositoryImpl(supabase = get()) } bind StorageRepository::class
    single { FavoritoRepositoryImpl(get()) } bind FavoritoRepository::class
    single { ReporteRepositoryImpl(get()) } bind ReporteRepository::class
    single { CalificacionRepositoryImpl(get()) } bind CalificacionRepository::class
    single { VersionRepositoryImpl(get()) } bind VersionRepository::class
    // Built with no arguments from this module; every ViewModel below that takes telemetria
    // resolves this one instance.
    single { FirebaseTelemetriaRepositoryImpl() } bind TelemetriaRepository::class

    // ─── ViewModels ─────────────────────────────────────────────────────
    viewModel {
        // A viewModel definition creates one instance per ViewModelStoreOwner, while the
        // repositories it receives are the singletons above. State held in a repository is
        // therefore shared across screens; state held in a ViewModel is not.
        AuthViewModel(
            authRepository = get(),
            telemetria = get(),
        )
    }
    viewModel {
        // Takes no injection parameters and draws on seven singletons, including
        // versionRepository, which no other ViewModel here receives.
        FeedViewModel(
            productoRepository = get(),
            imagenProductoRepository = get(),
            categoriaRepository = get(),
            authRepository = get(),
            perfilRepository = get(),
            telemetria = get(),
            versionRepository = get(),
        )
    }
    // The parameters are destructured by position from the caller's parametersOf. Both are String,
    // so if a caller swaps productoId and vendedorId, nothing fails and the ViewModel silently
    // gets the wrong ids.
    viewModel { (productoId: String, vendedorId: String) ->
        CalificarVendedorViewModel(
            productoId = productoId,
            vendedorId = vendedorId,
            calificacionRepository = get(),
            authRepository = get(),
            telemetria = get(),
        )
    }
    // Built with no injected dependencies or parameters.
    viewModel {
        AtlasVolcanicoViewModel()
    }
    // volcanId must be passed as an Int; a parameter of another type fails its cast when this
    // ViewModel is resolved.
    viewModel { (volcanId: Int) ->
        VolcanDetalleViewModel(
            volcanId,
            wikiSource = get(),
        )
    }
    // The single String parameter is the product id; every other argument comes from the singleton
    // repositories.
    viewModel { (productoId: String) ->
        DetalleViewModel(
            productoId = productoId,
            productoRepository = get(),
            perfilRepository = get(),
            imagenProductoRepository = get(),
            categoriaRepository = get(),
            favoritoRepository = get(),
            authRepository = get(),
            telemetria = get(),
        )
    }
    // Also takes a productoId parameter, and it is the only ViewModel here given a
    // storageRepository argument.
    viewModel { (productoId: String) ->
        PublicarProductoViewModel(
            productoId = productoId,
            productoRepository = get(),
            imagenRepository = get(),
            storageRepository = get(),
            categoriaRepository = get(),
            authRepository = get(),
            telemetria = get(),
        )
    }
    // Takes no injection parameters, so callers can request it without parametersOf.
    viewModel {
        MisPublicacionesViewModel(
            productoRepository = get(),
            imagenProductoRepository = get(),
            authRepository = get(),
        )
    }
    // productoId is passed at injection time; the perfil, calificacion and auth repositories are
    // the same singletons the other ViewModels use.
    viewModel { (productoId: String) ->
        MarcarVendidoViewModel(
            productoId = productoId,
            productoRepository = get(),
            perfilRepository = get(),
            calificacionRepository = get(),
            authRepository = get(),
            telemetria = get(),
        )
    }
    // Takes no injection parameters; it uses perfil and auth repositories plus telemetria.
    viewModel {
        MiPerfilViewModel(
            perfilRepository = get(),
            authRepository = get(),
            telemetria = get(),
        )
    }
    // Takes no injection parameters; it combines the favorite, product, image and auth singletons.
    viewModel {
        MisFavoritosViewModel(
            favoritoRepository = get(),
            productoRepository = get(),
            imagenProductoRepository = get(),
            authRepository = get(),
        )
    }
    // productoId is the only injection parameter; reporteRepository is received by this ViewModel
    // alone.
    viewModel { (productoId: String) ->
        ReportarProductoViewModel(
            productoId = productoId,
            reporteRepository = get(),
            authRepository = get(),
            telemetria = get(),
        )
    }
}
