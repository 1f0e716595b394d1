// Stand-in for Firebase Cloud Firestore (not served here): document, collection and query
// references over the in-memory database. Every Task returned is already complete.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.firebase.postToMain
import com.google.firebase.randomId
import com.google.firebase.taskFrom
import com.google.firebase.voidTask

class DocumentReference internal constructor(internal val firestore: FirebaseFirestore, internal val key: DocKey) {

    val id: String get() = key.id

    fun collection(collectionPath: String): CollectionReference =
        CollectionReference(firestore, collectionPath(key.toString(), collectionPath))

    fun get(): Task<DocumentSnapshot> = taskFrom { DocumentSnapshot(key.id, firestore.read(key)) }

    fun set(data: Any): Task<Void> = write(Write.Set(key, DocumentMapper.toDocument(data)))

    // Sets one top-level field; fails with FirebaseFirestoreException when the document is missing.
    fun update(field: String, value: Any?): Task<Void> =
        write(Write.Update(key, field, DocumentMapper.toStored(value)))

    fun delete(): Task<Void> = write(Write.Delete(key))

    private fun write(write: Write): Task<Void> = voidTask { firestore.write(listOf(write)) }

    fun addSnapshotListener(listener: EventListener<DocumentSnapshot>): ListenerRegistration =
        firestore.watch({ firestore.read(key) }) { _, data -> listener.onEvent(DocumentSnapshot(key.id, data), null) }
}

open class Query internal constructor(internal val firestore: FirebaseFirestore, internal val spec: QuerySpec) {

    fun whereEqualTo(field: String, value: Any?): Query =
        Query(firestore, spec.copy(filters = spec.filters + (field to DocumentMapper.toStored(value))))

    fun orderBy(field: String): Query = Query(firestore, spec.copy(orderBy = spec.orderBy + field))

    fun limit(limit: Long): Query = Query(firestore, spec.copy(limit = limit))

    // A one-off read: every document comes as an ADDED change.
    fun get(): Task<QuerySnapshot> = taskFrom { QuerySnapshot.between(emptyList(), firestore.runQuery(spec)) }

    fun addSnapshotListener(listener: EventListener<QuerySnapshot>): ListenerRegistration {
        if (spec.collection == firestore.deniedCollection) {
            postToMain { listener.onEvent(null, FirebaseFirestoreException("PERMISSION_DENIED: Missing or insufficient permissions.")) }
            return object : ListenerRegistration { override fun remove() {} }
        }
        return firestore.watch({ firestore.runQuery(spec) }) { before, now ->
            listener.onEvent(QuerySnapshot.between(before.orEmpty(), now), null)
        }
    }
}

class CollectionReference internal constructor(firestore: FirebaseFirestore, path: String) :
    Query(firestore, QuerySpec(path)) {

    fun document(documentPath: String): DocumentReference =
        DocumentReference(firestore, documentKey(spec.collection, documentPath))

    fun document(): DocumentReference = document(randomId(20))

    fun add(data: Any): Task<DocumentReference> {
        val ref = document()
        val fields = DocumentMapper.toDocument(data)
        return taskFrom { firestore.write(listOf(Write.Set(ref.key, fields))); ref }
    }
}
