/*
 * Lets Koin create a new, default-constructed User on every call.
 */
package com.zalvilio.word

import com.zalvilio.word.data.models.User

import org.koin.core.parameter.ParameterList

object UserFactory : (ParameterList) -> User {
    override fun invoke(it: ParameterList): User {
        return User()
    }
}
