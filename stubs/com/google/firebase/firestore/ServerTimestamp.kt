// Stand-in for Firebase Cloud Firestore (not served here): marks a Date field that a write fills
// with the write time when it is null.
package com.google.firebase.firestore

@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class ServerTimestamp
