/*
 * Serves as an RxJava retryWhen handler: each error is paired with an attempt number, then either
 * rethrown or turned into a timer whose emission triggers the retry.
 */
package com.cymezo.idpicture.http

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.exceptions.Exceptions
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Function
import java.util.concurrent.TimeUnit

private const val RETRY_TIMES = 10

/**
 * Retries a failed source, waiting longer before each new attempt.
 * The listener may stop retrying for a given error by returning true.
 */
class RetryWithDelay @JvmOverloads constructor(private val retryDuration: Int, private var retryTimes: Int = RETRY_TIMES) : Function<Observable<out Throwable>, Observable<*>> {
    internal var listener: ((Throwable) -> Boolean)? = null

    /**
     * Returns the attempt number unchanged; with the default 10, attempts 1 to 10 pass, while the
     * 11th error, or any error the listener rejects, is rethrown.
     */
    private fun retryOrPropagate(maxAttempts: Int, throwable: Throwable, i: Int): Int {
        val shouldInterrupt = listener?.invoke(throwable) ?: false
        return if (shouldInterrupt) {
            throw Exceptions.propagate(throwable)
        } else {
            if (i >= maxAttempts) {
                throw Exceptions.propagate(throwable)
            }
            i
        }
    }

    /**
     * The delay grows linearly: with retryDuration 2, attempt 3 waits 6 seconds.
     */
    private fun delayRetry(integer: Int): ObservableSource<Long> {
        return Observable.timer((integer * retryDuration).toLong(), TimeUnit.SECONDS)
    }

    /**
     * The range holds retryTimes + 1 numbers, so the final error reaches retryOrPropagate and is
     * rethrown instead of the zip just completing.
     */
    override fun apply(attempts: Observable<out Throwable>): Observable<*> {
        return attempts.zipWith(Observable.range(1, retryTimes + 1),
                BiFunction<Throwable, Int, Int> { t1, t2 ->
                    retryOrPropagate(retryTimes + 1, t1, t2)
                }).flatMap{delayRetry(it)}
    }
}
