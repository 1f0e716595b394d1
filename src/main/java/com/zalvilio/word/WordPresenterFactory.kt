/*
 * Makes WordPresenter instances for Koin. Every call to invoke looks up a WordMVP.View, a
 * CompositeDisposable, the SchedulerProvider and the AppDatabase in the Koin instance registry and
 * feeds them to the constructor.
 */
package com.zalvilio.word

import com.zalvilio.word.data.database.AppDatabase
import com.zalvilio.word.ui.word.WordMVP
import com.zalvilio.word.ui.word.WordPresenter
import com.zalvilio.word.util.SchedulerProvider
import io.reactivex.disposables.CompositeDisposable
import org.koin.core.instance.InstanceRequest
import org.koin.core.parameter.ParameterList
import org.koin.core.parameter.emptyParameterDefinition
import org.koin.dsl.context.ModuleDefinition

internal class WordPresenterFactory(private val definition: ModuleDefinition) : (ParameterList) -> WordPresenter {

	override fun invoke(params: ParameterList): WordPresenter {
		// The params handed to invoke are ignored; all lookups share this empty parameter
		// definition.
		val parameterDefinition = emptyParameterDefinition()

		val view = definition.koinContext.instanceRegistry.resolve(InstanceRequest("", WordMVP.View::class, null, parameterDefinition)) as WordMVP.View
		// Since presenterModule registers CompositeDisposable as a factory, this yields a fresh
		// container for each presenter.
		val disposable = definition.koinContext.instanceRegistry.resolve(InstanceRequest("", CompositeDisposable::class, null, parameterDefinition)) as CompositeDisposable
		val provider = definition.koinContext.instanceRegistry.resolve(InstanceRequest("", SchedulerProvider::class, null, parameterDefinition)) as SchedulerProvider
		val database = definition.koinContext.instanceRegistry.resolve(InstanceRequest("", AppDatabase::class, null, parameterDefinition)) as AppDatabase


		return WordPresenter(view, disposable, provider, database)
	}

}
