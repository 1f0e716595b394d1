/*
 * Supplies Koin with a fresh AppRepository each time the factory function is called.
 */
package com.zalvilio.word

import com.zalvilio.word.data.database.AppRepository

import org.koin.core.parameter.ParameterList

object AppRepositoryFactory : (ParameterList) -> AppRepository {
    override fun invoke(it: ParameterList): AppRepository {
        return AppRepository()
    }
}
