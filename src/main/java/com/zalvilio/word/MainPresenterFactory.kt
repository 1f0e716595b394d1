/*
 * Creates a MainPresenter for Koin, pulling its view, CompositeDisposable, SchedulerProvider and
 * AppDatabase from the module's Koin context each time the function is invoked.
 */
package com.zalvilio.word

import com.zalvilio.word.data.database.AppDatabase
import com.zalvilio.word.ui.main.MainMVP
import com.zalvilio.word.ui.main.MainPresenter
import com.zalvilio.word.util.SchedulerProvider

import io.reactivex.disposables.CompositeDisposable

import org.koin.core.instance.InstanceRequest
import org.koin.core.parameter.ParameterList
import org.koin.core.parameter.emptyParameterDefinition
import org.koin.dsl.context.ModuleDefinition

class MainPresenterFactory(val module: ModuleDefinition) : (ParameterList) -> MainPresenter {
    override fun invoke(it: ParameterList): MainPresenter {
        // Each resolve asks the instance registry for one class with an empty parameter
        // definition, and the four results go positionally into the MainPresenter constructor, so
        // these lines must follow the constructor's parameter order.
        return MainPresenter(module.koinContext.instanceRegistry.resolve<MainMVP.View>(InstanceRequest("", MainMVP.View::class, null, emptyParameterDefinition())),
            module.koinContext.instanceRegistry.resolve<CompositeDisposable>(InstanceRequest("", CompositeDisposable::class, null, emptyParameterDefinition())),
            module.koinContext.instanceRegistry.resolve<SchedulerProvider>(InstanceRequest("", SchedulerProvider::class, null, emptyParameterDefinition())),
            module.koinContext.instanceRegistry.resolve<AppDatabase>(InstanceRequest("", AppDatabase::class, null, emptyParameterDefinition())))
    }
}
