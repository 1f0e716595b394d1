/*
 * Produces a RegistrationDataSourceImpl through its no-argument constructor whenever it is
 * invoked, and the singleton object keeps no state and ignores the ParameterList.
 */
package com.zalvilio.word

import com.zalvilio.word.data.database.usource.registration.RegistrationDataSourceImpl
import org.koin.core.parameter.ParameterList

internal object RegistrationDataSourceFactory : (ParameterList) -> RegistrationDataSourceImpl {
    override fun invoke(it: ParameterList): RegistrationDataSourceImpl =
        RegistrationDataSourceImpl(
            
        )
}
