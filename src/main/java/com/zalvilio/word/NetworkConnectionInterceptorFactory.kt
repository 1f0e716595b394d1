/*
 * Constructs a NetworkConnectionInterceptorImpl for Koin, handing it the Android Context looked up
 * from the module's Koin context.
 */
package com.zalvilio.word

import android.content.Context

import com.zalvilio.word.network.NetworkConnectionInterceptorImpl

import org.koin.core.instance.InstanceRequest
import org.koin.core.parameter.ParameterList
import org.koin.core.parameter.emptyParameterDefinition
import org.koin.dsl.context.ModuleDefinition

class NetworkConnectionInterceptorFactory(val module: ModuleDefinition) : (ParameterList) -> NetworkConnectionInterceptorImpl {
    override fun invoke(it: ParameterList): NetworkConnectionInterceptorImpl {
        // The Context must be registered in this Koin context before invoke runs, since it is
        // resolved by class on every call.
        return NetworkConnectionInterceptorImpl(module.koinContext.instanceRegistry.resolve<Context>(InstanceRequest("", Context::class, null, emptyParameterDefinition())))
    }
}
