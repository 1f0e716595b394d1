/*
 * Returns a fresh SchedulerProvider from its no-argument constructor on each invoke, ignoring the
 * ParameterList.
 */
package com.zalvilio.word

import com.zalvilio.word.util.SchedulerProvider
import org.koin.core.parameter.ParameterList

internal object SchedulerProviderFactory : (ParameterList) -> SchedulerProvider {
    override fun invoke(it: ParameterList): SchedulerProvider =
        SchedulerProvider(
            
        )
}
