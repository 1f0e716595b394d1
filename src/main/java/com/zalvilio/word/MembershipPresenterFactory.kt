/*
 * Supplies MembershipPresenter to Koin, resolving its view, CompositeDisposable, SchedulerProvider
 * and AppDatabase from the module's instance registry each time it is invoked.
 */
package com.zalvilio.word

import com.zalvilio.word.data.database.AppDatabase
import com.zalvilio.word.ui.membership.MembershipMVP
import com.zalvilio.word.ui.membership.MembershipPresenter
import com.zalvilio.word.util.SchedulerProvider
import org.koin.core.instance.InstanceRequest
import org.koin.core.parameter.ParameterList
import org.koin.core.parameter.emptyParameterDefinition
import org.koin.dsl.context.ModuleDefinition

/**
 * The ModuleDefinition is kept so the koinContext can be reached when invoke runs.
 */
internal class MembershipPresenterFactory (private val thisModule: ModuleDefinition) : (ParameterList) -> MembershipPresenter {
    /**
     * Ignores the ParameterList, and lookups run in argument order, so any lookup or cast that
     * throws aborts the rest and propagates to the caller.
     */
    override fun invoke(it: ParameterList): MembershipPresenter =
        MembershipPresenter(
            thisModule.koinContext.instanceRegistry.resolve(InstanceRequest("", MembershipMVP.View::class, null, emptyParameterDefinition())) as com.zalvilio.word.ui.membership.MembershipMVP.View, 
		thisModule.koinContext.instanceRegistry.resolve(InstanceRequest("", io.reactivex.disposables.CompositeDisposable::class, null, emptyParameterDefinition())) as io.reactivex.disposables.CompositeDisposable, 
		thisModule.koinContext.instanceRegistry.resolve(InstanceRequest("", SchedulerProvider::class, null, emptyParameterDefinition())) as SchedulerProvider, 
		thisModule.koinContext.instanceRegistry.resolve(InstanceRequest("", AppDatabase::class, null, emptyParameterDefinition())) as AppDatabase
        )
}
