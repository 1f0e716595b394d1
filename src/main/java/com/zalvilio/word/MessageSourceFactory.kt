/*
 * Gives Koin a new MessageSourceImpl built with no arguments, ignoring the ParameterList and
 * holding no state.
 */
package com.zalvilio.word

import com.zalvilio.word.data.database.usource.message.MessageSourceImpl
import org.koin.core.parameter.ParameterList

internal object MessageSourceFactory : (ParameterList) -> MessageSourceImpl {
    override fun invoke(it: ParameterList): MessageSourceImpl =
        MessageSourceImpl(
            
        )
}
