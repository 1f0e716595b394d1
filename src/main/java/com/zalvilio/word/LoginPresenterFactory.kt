/*
 * Builds a LoginPresenter for Koin by looking up each of its four constructor dependencies in the
 * module's Koin context at call time: the login fragment view, a CompositeDisposable, a
 * SchedulerProvider and the AppDatabase.
 */
package com.zalvilio.word

import com.zalvilio.word.data.database.AppDatabase
import com.zalvilio.word.ui.login.LoginMVP
import com.zalvilio.word.ui.login.LoginPresenter
import com.zalvilio.word.util.SchedulerProvider

import io.reactivex.disposables.CompositeDisposable

import org.koin.core.instance.InstanceRequest
import org.koin.core.parameter.ParameterList
import org.koin.core.parameter.emptyParameterDefinition
import org.koin.dsl.context.ModuleDefinition

class LoginPresenterFactory(val module: ModuleDefinition) : (ParameterList) -> LoginPresenter {

    override fun invoke(it: ParameterList): LoginPresenter {
        // Arguments are resolved in constructor order, and each lookup is by class alone, so every
        // one of these types must already be registered in the same context before invoke runs.
        return LoginPresenter(module.koinContext.instanceRegistry.resolve<LoginMVP.FragmentView>(InstanceRequest("", LoginMVP.FragmentView::class, null, emptyParameterDefinition())),
            module.koinContext.instanceRegistry.resolve<CompositeDisposable>(InstanceRequest("", CompositeDisposable::class, null, emptyParameterDefinition())),
            module.koinContext.instanceRegistry.resolve<SchedulerProvider>(InstanceRequest("", SchedulerProvider::class, null, emptyParameterDefinition())),
            module.koinContext.instanceRegistry.resolve<AppDatabase>(InstanceRequest("", AppDatabase::class, null, emptyParameterDefinition())))
    }
}
