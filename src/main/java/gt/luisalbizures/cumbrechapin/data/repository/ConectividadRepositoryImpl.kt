/*
 * Reports whether the device has validated internet, both as a one-off check and as a flow that
 * re-checks on network callbacks. The flow sends the current state first, then re-reads the active
 * network on each availability, loss or capability change. It drops repeated values, so collectors
 * only see transitions.
 */
package gt.luisalbizures.cumbrechapin.data.repository

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import gt.luisalbizures.cumbrechapin.domain.repository.ConectividadRepository
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.distinctUntilChanged

/**
 * Observa la capability `INTERNET` del [ConnectivityManager] con un [NetworkCallback].
 * Para considerar que hay internet se exige también `VALIDATED`.
 */
@Suppress("DEPRECATION")
class ConectividadRepositoryImpl(context: Context) : ConectividadRepository {

    private val cm = context.applicationContext
        .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    override val tieneInternet: Flow<Boolean> = callbackFlow {
        // Sent before registering, so a collector gets a value even if no callback ever fires.
        trySend(hayInternetAhora())
        val callback = object : ConnectivityManager.NetworkCallback() {
            // Each callback ignores the network it is given and re-reads the active one, so losing
            // a secondary network can still send true.
            override fun onAvailable(network: Network) { trySend(hayInternetAhora()) }
            override fun onLost(network: Network) { trySend(hayInternetAhora()) }
            override fun onCapabilitiesChanged(
                network: Network,
                networkCapabilities: NetworkCapabilities,
            ) { trySend(hayInternetAhora()) }
        }
        val request = NetworkRequest.Builder()
            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .build()
        cm.registerNetworkCallback(request, callback)
        // Unregisters when collection is cancelled; without this the callback stays registered
        // after the flow ends.
        awaitClose { cm.unregisterNetworkCallback(callback) }
    }.distinctUntilChanged()

    override fun hayInternetAhora(): Boolean {
        // Returns false with no active network or no capabilities; INTERNET without VALIDATED also
        // counts as offline.
        val net = cm.activeNetwork ?: return false
        val caps = cm.getNetworkCapabilities(net) ?: return false
        return caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
            caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
    }
}
