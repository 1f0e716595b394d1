/*
 * Creates a SettingsDataSourceImpl with no arguments each time it is invoked, ignoring the
 * ParameterList and keeping no state.
 */
package com.zalvilio.word

import com.zalvilio.word.data.database.usource.settings.SettingsDataSourceImpl
import org.koin.core.parameter.ParameterList

internal object SettingsDataSourceFactory : (ParameterList) -> SettingsDataSourceImpl {
    override fun invoke(it: ParameterList): SettingsDataSourceImpl =
        SettingsDataSourceImpl(
            
        )
}
