/*
 * Adds an extension on Job that returns a new, empty CompositeDisposable and never uses the
 * receiver.
 */
package com.zalvilio.word.ui.main

import io.reactivex.disposables.CompositeDisposable
import kotlinx.coroutines.Job

fun Job.newCompositeDisposable() = CompositeDisposable()
