package com.zalvilio.word.util

import io.reactivex.ObservableTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Work is subscribed on the io scheduler and its results are delivered on the main thread.
 */
open class SchedulerProvider {
    /**
     * Apply with compose(); open so a subclass can supply other schedulers.
     */
    open fun <T> ioToMainObservableScheduler(): ObservableTransformer<T, T> = ObservableTransformer { upstream ->
        upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }
}

/**
 * Adds nothing; it is the provider bound in the Koin module.
 */
class AppSchedulerProvider : SchedulerProvider()
