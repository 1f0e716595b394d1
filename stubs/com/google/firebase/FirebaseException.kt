// Stand-in for Firebase's common exception type (Firebase is not served here): the base of the
// Firestore, Auth and Storage stand-ins' failures.
package com.google.firebase

open class FirebaseException @JvmOverloads constructor(message: String, cause: Throwable? = null) :
    Exception(message, cause)
