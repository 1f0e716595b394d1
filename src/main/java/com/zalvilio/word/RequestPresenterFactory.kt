/*
 * Supplies RequestPresenter to Koin by resolving a RequestsMVP.View, a CompositeDisposable, a
 * SchedulerProvider and an AppDatabase from the module's instance registry on each invoke.
 */
package com.zalvilio.word

import com.zalvilio.word.data.database.AppDatabase
import com.zalvilio.word.ui.listofusers.requests.RequestPresenter
import com.zalvilio.word.ui.listofusers.requests.RequestsMVP
import com.zalvilio.word.util.SchedulerProvider
import org.koin.core.instance.InstanceRequest
import org.koin.core.parameter.ParameterList
import org.koin.core.parameter.emptyParameterDefinition
import org.koin.dsl.context.ModuleDefinition

/**
 * The ModuleDefinition is held only for access to its koinContext during invoke.
 */
internal class RequestPresenterFactory (private val thisModule: ModuleDefinition) : (ParameterList) -> RequestPresenter {
    /**
     * The ParameterList is not read, and resolution follows argument order, so a throw from one
     * lookup or cast skips the remaining ones and builds no presenter.
     */
    override fun invoke(it: ParameterList): RequestPresenter =
        RequestPresenter(
            thisModule.koinContext.instanceRegistry.resolve(InstanceRequest("", RequestsMVP.View::class, null, emptyParameterDefinition())) as com.zalvilio.word.ui.listofusers.requests.RequestsMVP.View, 
		thisModule.koinContext.instanceRegistry.resolve(InstanceRequest("", io.reactivex.disposables.CompositeDisposable::class, null, emptyParameterDefinition())) as io.reactivex.disposables.CompositeDisposable, 
		thisModule.koinContext.instanceRegistry.resolve(InstanceRequest("", SchedulerProvider::class, null, emptyParameterDefinition())) as SchedulerProvider, 
		thisModule.koinContext.instanceRegistry.resolve(InstanceRequest("", AppDatabase::class, null, emptyParameterDefinition())) as AppDatabase
        )
}
