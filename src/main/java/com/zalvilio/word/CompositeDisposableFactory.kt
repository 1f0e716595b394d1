/*
 * Koin definition that ignores its parameters and returns a new, empty CompositeDisposable on
 * every invocation.
 */
package com.zalvilio.word

import io.reactivex.disposables.CompositeDisposable
import org.koin.core.parameter.ParameterList

internal val CompositeDisposableFactory = object : (ParameterList) -> CompositeDisposable {
	override fun invoke(it: ParameterList): CompositeDisposable {
		return CompositeDisposable()
	}

}
