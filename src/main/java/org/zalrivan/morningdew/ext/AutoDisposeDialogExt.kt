/*
 * Wraps RxJava Observables so that a subscription ends with an Android lifecycle and, if asked,
 * shows a dialog while the request runs. attachDialogLifecycle adds thread switching plus show and
 * dismiss hooks. autoDisposeUntil turns the stream into an AutoDispose proxy bound to a lifecycle
 * event, ON_DESTROY by default. autoDisposeWithDialog applies the two in that order, and the other
 * functions are shorthands for the defaults.
 */
package org.zalrivan.morningdew.ext

import android.app.Dialog
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.ObservableSubscribeProxy
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * 请求中显示加载中dialog, 完成后隐藏dialog, 页面退出时销毁请求
 */
fun <T> Observable<T>.autoDisposeWithDialog(
    lifecycleOwner: LifecycleOwner,
    dialog: Dialog? = null
): ObservableSubscribeProxy<T> {

    // The dialog hooks go on before the lifecycle binding. When the lifecycle disposes the
    // subscription, the disposal travels up through doFinally, so the dialog is dismissed too.
    return this.attachDialogLifecycle(dialog)
        .autoDisposeUntil(lifecycleOwner)
}

/**
 * 页面退出时销毁请求
 */
fun <T> Observable<T>.autoDisposeUntil(
    lifecycleOwner: LifecycleOwner,
    event: Lifecycle.Event = Lifecycle.Event.ON_DESTROY
): ObservableSubscribeProxy<T> {
    // Subscribing through the returned proxy disposes the subscription once the owner reaches the
    // given event.
    return this.`as`(
        AutoDispose.autoDisposable(
            AndroidLifecycleScopeProvider.from(lifecycleOwner, event)
        )
    )
}

fun <T> Observable<T>.autoDispose(lifecycleOwner: LifecycleOwner): ObservableSubscribeProxy<T> =
    autoDisposeUntil(lifecycleOwner)

fun <T> Observable<T>.autoDisposeUntilDefault(lifecycleOwner: LifecycleOwner): ObservableSubscribeProxy<T> =
    autoDisposeUntil(lifecycleOwner)

fun <T> Observable<T>.bindToLifecycle(lifecycleOwner: LifecycleOwner): ObservableSubscribeProxy<T> =
    autoDisposeUntil(lifecycleOwner)

fun <T> Observable<T>.autoDisposeWithDialogDefault(lifecycleOwner: LifecycleOwner): ObservableSubscribeProxy<T> =
    autoDisposeWithDialog(lifecycleOwner)

fun <T> Observable<T>.attachDialogLifecycle(dialog: Dialog?): Observable<T> {
    return this.compose { upstream ->
        composeDialogUpstream(dialog, upstream)
    }
}

private fun <T> composeDialogUpstream(dialog: Dialog?, upstream: Observable<T>): Observable<T> {
    // The source is subscribed on io. doOnSubscribe sits below the main-thread subscribeOn, so the
    // dialog is shown on the main thread. Items are observed on the main thread, and doFinally
    // dismisses the dialog after completion, error or disposal.
    return upstream.subscribeOn(Schedulers.io())
        .unsubscribeOn(Schedulers.io())
        .doOnSubscribe {
            showDialog(dialog, it)
        }
        .subscribeOn(AndroidSchedulers.mainThread())
        .observeOn(AndroidSchedulers.mainThread())
        .doFinally {
            dismissDialog(dialog)
        }
}

private fun showDialog(dialog: Dialog?, disposable: Disposable) {
    dialog?.show()
}

private fun dismissDialog(dialog: Dialog?) {
    dialog?.dismiss()
}
