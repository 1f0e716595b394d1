/*
 * Offers a second Koin factory that builds MainPresenter the same way as MainPresenterFactory,
 * resolving the main view, CompositeDisposable, SchedulerProvider and AppDatabase from the
 * module's context.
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

class MainPresenterFactory2(val module: ModuleDefinition) : (ParameterList) -> MainPresenter {
    override fun invoke(it: ParameterList): MainPresenter {
        // Every call performs four fresh registry lookups and returns a new presenter, while
        // whether the injected dependencies are shared between presenters depends on how each type
        // is declared in the context.
        return MainPresenter(module.koinContext.instanceRegistry.resolve<MainMVP.View>(InstanceRequest("", MainMVP.View::class, null, emptyParameterDefinition())),
            module.koinContext.instanceRegistry.resolve<CompositeDisposable>(InstanceRequest("", CompositeDisposable::class, null, emptyParameterDefinition())),
            module.koinContext.instanceRegistry.resolve<SchedulerProvider>(InstanceRequest("", SchedulerProvider::class, null, emptyParameterDefinition())),
            module.koinContext.instanceRegistry.resolve<AppDatabase>(InstanceRequest("", AppDatabase::class, null, emptyParameterDefinition())))
    }
}
