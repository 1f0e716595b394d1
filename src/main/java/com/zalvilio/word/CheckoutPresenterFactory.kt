/*
 * Supplies CheckoutPresenter to Koin by resolving four dependencies from the module's instance
 * registry on each invoke and passing them to its constructor.
 */
package com.zalvilio.word

import com.zalvilio.word.data.database.AppDatabase
import com.zalvilio.word.ui.sqpayment.CheckoutMVP
import com.zalvilio.word.ui.sqpayment.CheckoutPresenter
import com.zalvilio.word.util.SchedulerProvider
import org.koin.core.instance.InstanceRequest
import org.koin.core.parameter.ParameterList
import org.koin.core.parameter.emptyParameterDefinition
import org.koin.dsl.context.ModuleDefinition

/**
 * Keeps the ModuleDefinition only to reach its koinContext when invoked, not at construction.
 */
internal class CheckoutPresenterFactory (private val thisModule: ModuleDefinition) : (ParameterList) -> CheckoutPresenter {
    /**
     * The ParameterList is unused, and arguments resolve left to right, so a failed lookup or cast
     * stops the later ones and no presenter is built.
     */
    override fun invoke(it: ParameterList): CheckoutPresenter =
        CheckoutPresenter(
            thisModule.koinContext.instanceRegistry.resolve(InstanceRequest("", CheckoutMVP.View::class, null, emptyParameterDefinition())) as com.zalvilio.word.ui.sqpayment.CheckoutMVP.View, 
		thisModule.koinContext.instanceRegistry.resolve(InstanceRequest("", io.reactivex.disposables.CompositeDisposable::class, null, emptyParameterDefinition())) as io.reactivex.disposables.CompositeDisposable, 
		thisModule.koinContext.instanceRegistry.resolve(InstanceRequest("", SchedulerProvider::class, null, emptyParameterDefinition())) as SchedulerProvider, 
		thisModule.koinContext.instanceRegistry.resolve(InstanceRequest("", AppDatabase::class, null, emptyParameterDefinition())) as AppDatabase
        )
}
