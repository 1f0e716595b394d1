/*
 * Builds a StreamDataSourceImpl on each invoke around the FirebaseFirestore that the module's Koin
 * instance registry resolves.
 */
package com.zalvilio.word

import com.google.firebase.firestore.FirebaseFirestore
import com.zalvilio.word.data.database.usource.stream.StreamDataSourceImpl
import org.koin.core.instance.InstanceRequest
import org.koin.core.parameter.ParameterList
import org.koin.core.parameter.emptyParameterDefinition
import org.koin.dsl.context.ModuleDefinition

internal class StreamDataSourceFactory (private val thisModule: ModuleDefinition) : (ParameterList) -> StreamDataSourceImpl {
    /**
     * Ignores the ParameterList, and a resolved instance of the wrong type makes the cast throw
     * ClassCastException, so no data source is built.
     */
    override fun invoke(it: ParameterList): StreamDataSourceImpl =
        StreamDataSourceImpl(
            thisModule.koinContext.instanceRegistry.resolve(InstanceRequest("", FirebaseFirestore::class, null, emptyParameterDefinition())) as com.google.firebase.firestore.FirebaseFirestore
        )
}
