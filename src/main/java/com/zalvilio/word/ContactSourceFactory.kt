/*
 * Builds a ContactSourceImpl backed by the FirebaseFirestore instance that the module's Koin
 * registry resolves at invoke time.
 */
package com.zalvilio.word

import com.google.firebase.firestore.FirebaseFirestore
import com.zalvilio.word.data.database.usource.contact.ContactSourceImpl
import org.koin.core.instance.InstanceRequest
import org.koin.core.parameter.ParameterList
import org.koin.core.parameter.emptyParameterDefinition
import org.koin.dsl.context.ModuleDefinition

internal class ContactSourceFactory (private val thisModule: ModuleDefinition) : (ParameterList) -> ContactSourceImpl {
    /**
     * The ParameterList is ignored, and a registry entry that is not a FirebaseFirestore fails the
     * cast with ClassCastException.
     */
    override fun invoke(it: ParameterList): ContactSourceImpl =
        ContactSourceImpl(
            thisModule.koinContext.instanceRegistry.resolve(InstanceRequest("", FirebaseFirestore::class, null, emptyParameterDefinition())) as com.google.firebase.firestore.FirebaseFirestore
        )
}
