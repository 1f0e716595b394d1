/*
 * Supplies PlaidAppPresenter to Koin, and each invoke pulls four dependencies from the module's
 * instance registry and feeds them to the constructor.
 */
package com.zalvilio.word

import com.zalvilio.word.data.database.AppDatabase
import com.zalvilio.word.ui.plaid.PlaidAppMVP
import com.zalvilio.word.ui.plaid.PlaidAppPresenter
import com.zalvilio.word.util.SchedulerProvider
import org.koin.core.instance.InstanceRequest
import org.koin.core.parameter.ParameterList
import org.koin.core.parameter.emptyParameterDefinition
import org.koin.dsl.context.ModuleDefinition

/**
 * Stores only the ModuleDefinition, whose koinContext is read inside invoke rather than at
 * construction.
 */
internal class PlaidAppPresenterFactory (private val thisModule: ModuleDefinition) : (ParameterList) -> PlaidAppPresenter {
    /**
     * The ParameterList goes unused, and view, CompositeDisposable, SchedulerProvider and
     * AppDatabase resolve in that order, so the first failing lookup or cast ends the call.
     */
    override fun invoke(it: ParameterList): PlaidAppPresenter =
        PlaidAppPresenter(
            thisModule.koinContext.instanceRegistry.resolve(InstanceRequest("", PlaidAppMVP.View::class, null, emptyParameterDefinition())) as com.zalvilio.word.ui.plaid.PlaidAppMVP.View, 
		thisModule.koinContext.instanceRegistry.resolve(InstanceRequest("", io.reactivex.disposables.CompositeDisposable::class, null, emptyParameterDefinition())) as io.reactivex.disposables.CompositeDisposable, 
		thisModule.koinContext.instanceRegistry.resolve(InstanceRequest("", SchedulerProvider::class, null, emptyParameterDefinition())) as SchedulerProvider, 
		thisModule.koinContext.instanceRegistry.resolve(InstanceRequest("", AppDatabase::class, null, emptyParameterDefinition())) as AppDatabase
        )
}
