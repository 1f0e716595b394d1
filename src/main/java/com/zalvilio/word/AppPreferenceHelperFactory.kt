/*
 * Builds an AppPreferenceHelper on each invoke by asking the module's Koin registry for a Context
 * and pairing it with AppConstants.PREF_NAME.
 */
package com.zalvilio.word

import android.content.Context
import com.zalvilio.word.util.AppConstants
import com.zalvilio.word.util.AppPreferenceHelper
import org.koin.core.instance.InstanceRequest
import org.koin.core.parameter.ParameterList
import org.koin.core.parameter.emptyParameterDefinition
import org.koin.dsl.context.ModuleDefinition

internal class AppPreferenceHelperFactory (private val thisModule: ModuleDefinition) : (ParameterList) -> AppPreferenceHelper {
    /**
     * The ParameterList is ignored, and the resolved instance is cast to Context, so a mismatched
     * binding fails with ClassCastException.
     */
    override fun invoke(it: ParameterList): AppPreferenceHelper =
        AppPreferenceHelper(
            thisModule.koinContext.instanceRegistry.resolve(InstanceRequest("", Context::class, null, emptyParameterDefinition())) as android.content.Context, AppConstants.PREF_NAME
        )
}
