/*
 * Adapts an RxJava Observer to two callbacks. Each emitted item is passed to onResult, and an
 * error is logged and its message, which may be null, is passed to onFailure. Completion does
 * nothing, and the stored Disposable is only kept.
 */
package org.zalrivan.morningdew.api.youtube

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import android.util.Log

abstract class BaseYoutubeObserver<T> : Observer<T> {

    private var disposable: Disposable? = null


    abstract fun onFailure(msg: String?)

    abstract fun onResult(t: T)

    override fun onSubscribe(d: Disposable) {
        disposable = d
    }

    override fun onNext(t: T) {
        onResult(t)
    }

    override fun onError(e: Throwable) {
        Log.e("BaseYoutubeObserver", "e:${e}  msg:${e.message}")
        onFailure(e.message)
    }

    override fun onComplete() {
    }
}
