package app.pivo.android.micsdk.ble.connection

import rx.functions.Action1

/**
 * A helper wrapper to convert to [Action1] using Kotlin lambdas
 */
internal class ActionAdapter<T>(private val function: (value: T) -> Any?) : Action1<T> {
    /**
     * The lambda's return value is discarded, letting functions with any result serve as an
     * Action1.
     */
    override fun call(value: T) {
        function(value)
    }
}
