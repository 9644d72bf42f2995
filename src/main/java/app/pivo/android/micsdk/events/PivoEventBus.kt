/*
 * Routes messages by integer subject code, keeping one PublishSubject per code and one
 * CompositeDisposable per lifecycle key. subscribe files each consumer's disposable under its key,
 * publish pushes to current subscribers of a code, and unregister disposes a key's whole group.
 * Subjects are created lazily on first use, and earlier messages are not replayed to later
 * subscribers.
 */
package app.pivo.android.micsdk.events

import android.util.Log
import android.util.SparseArray
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.subjects.PublishSubject
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

object PivoEventBus {

    /**
     * The annotation carries no allowed values, so any Int is accepted as a code.
     */
    @Retention(AnnotationRetention.SOURCE)
    annotation class Subject

    private val sSubjectMap = SparseArray<PublishSubject<Any>>()
    private val sSubscriptionsMap = HashMap<Any, CompositeDisposable>()

    const val INVALID_REPLY = -1
    const val CONNECTION_COMPLETED = 0
    const val CONNECTION_FAILURE = 1
    const val SCAN_DEVICE = 2
    const val SYSTEM_NOTIFICATION = 3
    const val NAME_CHANGED = 4
    const val MAC_ADDRESS = 5
    const val SERIAL_NUMBER = 6
    const val VERSION_NOTIFICATION = 7
    const val CONTROL_NOTIFICATION = 8
    const val PIVO_NOTIFICATION = 9
    const val PIVO_HEADSET_STATUS = 10
    const val PIVO_HEADSET_BYPASS = 11


    /**
     * Retrieves the [PublishSubject] stored for the given code in [sSubjectMap].
     * If none is available, creates a new [PublishSubject] and puts it into [sSubjectMap].
     *
     * @param subjectCode [Subject] unique code to retrieve the [PublishSubject]
     * @return the [PublishSubject] for the code
     */
    private fun getSubject(@Subject subjectCode: Int): PublishSubject<Any> {
        var subject: PublishSubject<Any>? = sSubjectMap.get(subjectCode)
        if (null == subject) {
            subject = PublishSubject.create()
            subject.subscribeOn(AndroidSchedulers.mainThread())
            sSubjectMap.put(subjectCode, subject)
        }
        return subject
    }

    private fun getCompositeDisposable(lifecycle: Any): CompositeDisposable {
        var compositeDisposable: CompositeDisposable? = sSubscriptionsMap.get(lifecycle)
        if (null == compositeDisposable) {
            compositeDisposable = CompositeDisposable()
            sSubscriptionsMap.put(lifecycle, compositeDisposable)
        }
        return compositeDisposable
    }

    fun subscribe(@Subject subject: Int, lifecycle: Any, action: Consumer<Any>) {
        // If action throws, Rx passes the error to this consumer, which only logs it, and this
        // subscription stops receiving messages.
        val disposable = getSubject(subject).subscribe(action, Consumer<Throwable> { Log.e("PivoEventBus", "Exception") })
        getCompositeDisposable(lifecycle).add(disposable)
    }

    fun unregister(lifecycle: Any) {
        // Removing the entry means a later subscribe with this key gets a fresh container rather
        // than a disposed one; an unknown key does nothing.
        val compositeDisposable = sSubscriptionsMap.remove(lifecycle)
        compositeDisposable?.dispose()
    }

    fun publish(@Subject subject: Int, message: Any) {
        getSubject(subject).onNext(message)
    }
}
