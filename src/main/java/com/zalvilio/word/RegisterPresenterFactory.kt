/*
 * Produces a RegisterPresenter for Koin from four dependencies resolved in the module's Koin
 * context: the register fragment view, a CompositeDisposable, a SchedulerProvider and the
 * AppDatabase.
 */
package com.zalvilio.word

import com.zalvilio.word.data.database.AppDatabase
import com.zalvilio.word.ui.register.RegisterMVP
import com.zalvilio.word.ui.register.RegisterPresenter
import com.zalvilio.word.util.SchedulerProvider

import io.reactivex.disposables.CompositeDisposable

import org.koin.core.instance.InstanceRequest
import org.koin.core.parameter.ParameterList
import org.koin.core.parameter.emptyParameterDefinition
import org.koin.dsl.context.ModuleDefinition

class RegisterPresenterFactory(val module: ModuleDefinition) : (ParameterList) -> RegisterPresenter {

    override fun invoke(it: ParameterList): RegisterPresenter {
        // Lookups run on every invoke and go by class alone, so each call returns a new presenter
        // and the fragment view must be registered in the context before the presenter is
        // requested; the arguments follow the constructor's order.
        return RegisterPresenter(module.koinContext.instanceRegistry.resolve<RegisterMVP.FragmentView>(InstanceRequest("", RegisterMVP.FragmentView::class, null, emptyParameterDefinition())),
            module.koinContext.instanceRegistry.resolve<CompositeDisposable>(InstanceRequest("", CompositeDisposable::class, null, emptyParameterDefinition())),
            module.koinContext.instanceRegistry.resolve<SchedulerProvider>(InstanceRequest("", SchedulerProvider::class, null, emptyParameterDefinition())),
            module.koinContext.instanceRegistry.resolve<AppDatabase>(InstanceRequest("", AppDatabase::class, null, emptyParameterDefinition())))
    }
}
