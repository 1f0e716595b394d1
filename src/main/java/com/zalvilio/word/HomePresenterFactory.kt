/*
 * Creates HomePresenter instances on Koin's request. The stored ModuleDefinition gives access to
 * the Koin context, whose instance registry supplies the view, disposables, scheduler provider and
 * database in the order the constructor takes them.
 */
package com.zalvilio.word

import com.zalvilio.word.data.database.AppDatabase
import com.zalvilio.word.ui.home.HomeMVP
import com.zalvilio.word.ui.home.HomePresenter
import com.zalvilio.word.util.SchedulerProvider
import io.reactivex.disposables.CompositeDisposable
import org.koin.core.instance.InstanceRequest
import org.koin.core.parameter.ParameterList
import org.koin.core.parameter.emptyParameterDefinition
import org.koin.dsl.context.ModuleDefinition

internal class HomePresenterFactory(private val definition: ModuleDefinition) : (ParameterList) -> HomePresenter {

	/**
	 * The params argument is unused; every lookup uses an empty parameter definition instead.
	 */
	override fun invoke(params: ParameterList): HomePresenter {
		val parameterDefinition = emptyParameterDefinition()

		val view = definition.koinContext.instanceRegistry.resolve(InstanceRequest("", HomeMVP.View::class, null, parameterDefinition)) as HomeMVP.View
		val disposable = definition.koinContext.instanceRegistry.resolve(InstanceRequest("", CompositeDisposable::class, null, parameterDefinition)) as CompositeDisposable
		// SchedulerProvider is a single in presenterModule, so every presenter shares one
		// AppSchedulerProvider.
		val provider = definition.koinContext.instanceRegistry.resolve(InstanceRequest("", SchedulerProvider::class, null, parameterDefinition)) as SchedulerProvider
		val database = definition.koinContext.instanceRegistry.resolve(InstanceRequest("", AppDatabase::class, null, parameterDefinition)) as AppDatabase


		return HomePresenter(view, disposable, provider, database)
	}

}
