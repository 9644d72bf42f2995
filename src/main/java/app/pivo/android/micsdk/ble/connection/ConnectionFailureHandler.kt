/*
 * Reports any connection error to the client's callback as onConnectionFailure, without inspecting
 * the error.
 */
package app.pivo.android.micsdk.ble.connection

internal class ConnectionFailureHandler(private val client: PivoMicBleClient) : (Throwable) -> Unit {
    override fun invoke(t: Throwable) {
        client.callback.onConnectionFailure()
    }
}
