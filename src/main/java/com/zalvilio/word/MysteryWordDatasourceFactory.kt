/*
 * Gives Koin a factory object that returns a newly constructed MysteryWordDatasourceImpl, which
 * needs no dependencies, on every call.
 */
package com.zalvilio.word

import com.zalvilio.word.data.database.mysteryword.MysteryWordDatasourceImpl

import org.koin.core.parameter.ParameterList

object MysteryWordDatasourceFactory : (ParameterList) -> MysteryWordDatasourceImpl {
    override fun invoke(it: ParameterList): MysteryWordDatasourceImpl {
        return MysteryWordDatasourceImpl()
    }
}
