/*
 * Koin factory function for EightLettersPresenter. Each invocation resolves the view, a
 * CompositeDisposable, the SchedulerProvider and the AppDatabase from the registry reached through
 * the stored ModuleDefinition, then constructs the presenter from them.
 */
package com.zalvilio.word

import com.zalvilio.word.data.database.AppDatabase
import com.zalvilio.word.ui.challenges.eightletter.EightLettersMVP
import com.zalvilio.word.ui.challenges.eightletter.EightLettersPresenter
import com.zalvilio.word.util.SchedulerProvider
import io.reactivex.disposables.CompositeDisposable
import org.koin.core.instance.InstanceRequest
import org.koin.core.parameter.ParameterList
import org.koin.core.parameter.emptyParameterDefinition
import org.koin.dsl.context.ModuleDefinition

internal class EightLettersPresenterFactory(private val definition: ModuleDefinition) : (ParameterList) -> EightLettersPresenter {

	override fun invoke(params: ParameterList): EightLettersPresenter {
		val parameterDefinition = emptyParameterDefinition()

		// Each as cast throws ClassCastException if the registry yields an object of another type.
		val view = definition.koinContext.instanceRegistry.resolve(InstanceRequest("", EightLettersMVP.View::class, null, parameterDefinition)) as EightLettersMVP.View
		// CompositeDisposable is registered with factory in presenterModule, so each presenter
		// built here receives its own fresh instance.
		val disposable = definition.koinContext.instanceRegistry.resolve(InstanceRequest("", CompositeDisposable::class, null, parameterDefinition)) as CompositeDisposable
		val provider = definition.koinContext.instanceRegistry.resolve(InstanceRequest("", SchedulerProvider::class, null, parameterDefinition)) as SchedulerProvider
		val database = definition.koinContext.instanceRegistry.resolve(InstanceRequest("", AppDatabase::class, null, parameterDefinition)) as AppDatabase


		return EightLettersPresenter(view, disposable, provider, database)
	}

}
