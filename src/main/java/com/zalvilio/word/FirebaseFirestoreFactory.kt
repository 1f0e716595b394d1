/*
 * Hands Koin the default FirebaseFirestore from getInstance(), holding no state of its own and
 * ignoring the ParameterList.
 */
package com.zalvilio.word

import com.google.firebase.firestore.FirebaseFirestore
import org.koin.core.parameter.ParameterList

internal object FirebaseFirestoreFactory : (ParameterList) -> FirebaseFirestore {
    override fun invoke(it: ParameterList): FirebaseFirestore =
        com.google.firebase.firestore.FirebaseFirestore.getInstance(
            
        )
}
