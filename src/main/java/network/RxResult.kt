package network

import com.google.gson.JsonParseException
import com.google.gson.stream.MalformedJsonException
import com.uber.autodispose.ObservableSubscribeProxy
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import org.zalrivan.morningdew.base.BaseModel
import org.zalrivan.morningdew.config.ResultCodes
import retrofit2.HttpException
import retrofit2.Response

/** Code given to onError when the answer could not be read (bad JSON). */
const val errorCodeBadData = 1002

/**
 * Subscribes with the payload of each answer: onNext gets BaseModel.result; an answer without a
 * result goes to onError with its status (1001 when it has none). A failed request goes to onError
 * with its HTTP code, 1002 when the answer was not readable, or 1000 (no network, timeout).
 */
@JvmName("subscribeResultProxy")
fun <T> ObservableSubscribeProxy<BaseModel<T>>.subscribeResult(
    onNext: (T) -> Unit,
    onError: (Int) -> Unit = {},
    onComplete: () -> Unit = {}
): Disposable {
    return subscribe(resultConsumer(onNext, onError), errorConsumer(onError), Action { onComplete() })
}

/**
 * The same for calls that keep the Retrofit Response: a non-2xx answer goes to onError with its
 * HTTP code.
 */
@JvmName("subscribeResponseResultProxy")
fun <T> ObservableSubscribeProxy<Response<BaseModel<T>>>.subscribeResult(
    onNext: (T) -> Unit,
    onError: (Int) -> Unit = {},
    onComplete: () -> Unit = {}
): Disposable {
    return subscribe(responseConsumer(onNext, onError), errorConsumer(onError), Action { onComplete() })
}

/**
 * The same on a plain Observable, for requests not bound to a lifecycle.
 */
@JvmName("subscribeResultObservable")
fun <T> Observable<BaseModel<T>>.subscribeResult(
    onNext: (T) -> Unit,
    onError: (Int) -> Unit = {},
    onComplete: () -> Unit = {}
): Disposable {
    return subscribe(resultConsumer(onNext, onError), errorConsumer(onError), Action { onComplete() })
}

private fun <T> resultConsumer(onNext: (T) -> Unit, onError: (Int) -> Unit): Consumer<BaseModel<T>> {
    return Consumer { model ->
        val result = model.result
        if (result != null) {
            onNext(result)
        } else {
            onError(if (model.status != 0) model.status else ResultCodes.statusCode1001)
        }
    }
}

private fun <T> responseConsumer(onNext: (T) -> Unit, onError: (Int) -> Unit): Consumer<Response<BaseModel<T>>> {
    val consumer = resultConsumer(onNext, onError)
    return Consumer { response ->
        val body = response.body()
        if (response.isSuccessful && body != null) {
            consumer.accept(body)
        } else {
            onError(response.code())
        }
    }
}

private fun errorConsumer(onError: (Int) -> Unit): Consumer<Throwable> {
    return Consumer { throwable ->
        onError(
            when (throwable) {
                is HttpException -> throwable.code()
                is JsonParseException, is MalformedJsonException -> errorCodeBadData
                else -> ResultCodes.statusCode1000
            }
        )
    }
}
