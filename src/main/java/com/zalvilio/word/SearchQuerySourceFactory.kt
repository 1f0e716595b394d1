/*
 * Builds a SearchQuerySourceImpl on each invoke, giving it the FirebaseFirestore resolved from the
 * module's Koin instance registry.
 */
package com.zalvilio.word

import com.google.firebase.firestore.FirebaseFirestore
import com.zalvilio.word.data.database.usource.search.SearchQuerySourceImpl
import org.koin.core.instance.InstanceRequest
import org.koin.core.parameter.ParameterList
import org.koin.core.parameter.emptyParameterDefinition
import org.koin.dsl.context.ModuleDefinition

internal class SearchQuerySourceFactory (private val thisModule: ModuleDefinition) : (ParameterList) -> SearchQuerySourceImpl {
    /**
     * The ParameterList is unused, and if the registry returns something other than
     * FirebaseFirestore, the cast throws ClassCastException.
     */
    override fun invoke(it: ParameterList): SearchQuerySourceImpl =
        SearchQuerySourceImpl(
            thisModule.koinContext.instanceRegistry.resolve(InstanceRequest("", FirebaseFirestore::class, null, emptyParameterDefinition())) as com.google.firebase.firestore.FirebaseFirestore
        )
}
