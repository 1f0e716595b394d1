/*
 * Gives Koin a new UserSourceImpl from its no-argument constructor, and the object ignores the
 * ParameterList and holds no state.
 */
package com.zalvilio.word

import com.zalvilio.word.data.database.usource.user.UserSourceImpl
import org.koin.core.parameter.ParameterList

internal object UserSourceFactory : (ParameterList) -> UserSourceImpl {
    override fun invoke(it: ParameterList): UserSourceImpl =
        UserSourceImpl(
            
        )
}
