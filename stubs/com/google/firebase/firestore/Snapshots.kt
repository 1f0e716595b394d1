// Stand-in for Firebase Cloud Firestore (not served here): read-only snapshots of documents and
// query results from the in-memory database.
package com.google.firebase.firestore

open class DocumentSnapshot internal constructor(val id: String, internal val data: Map<String, Any?>?) {

    fun exists(): Boolean = data != null

    open fun <T> toObject(valueType: Class<T>): T? = data?.let { DocumentMapper.toObject(it, valueType) }
}

class QueryDocumentSnapshot internal constructor(id: String, data: Map<String, Any?>) : DocumentSnapshot(id, data) {

    override fun <T> toObject(valueType: Class<T>): T = DocumentMapper.toObject(data!!, valueType)
}

class DocumentChange internal constructor(val type: Type, val document: QueryDocumentSnapshot) {
    enum class Type { ADDED, MODIFIED, REMOVED }
}

/**
 * Unlike Firestore's QuerySnapshot, this one is not Iterable over its documents, so only documents
 * and documentChanges give access to them.
 */
class QuerySnapshot private constructor(val documents: List<DocumentSnapshot>, val documentChanges: List<DocumentChange>) {

    val isEmpty: Boolean get() = documents.isEmpty()

    internal companion object {
        // The snapshot of `now`, with its changes since `before` (removals first).
        fun between(before: List<Row>, now: List<Row>): QuerySnapshot {
            val docs = now.map { QueryDocumentSnapshot(it.id, it.data) }
            val old = before.associate { it.id to it.data }
            val nowIds = now.mapTo(HashSet()) { it.id }
            val removed = before.filter { it.id !in nowIds }
                .map { DocumentChange(DocumentChange.Type.REMOVED, QueryDocumentSnapshot(it.id, it.data)) }
            val addedOrModified = docs.mapNotNull { doc ->
                when (old[doc.id]) {
                    null -> DocumentChange(DocumentChange.Type.ADDED, doc)
                    doc.data -> null
                    else -> DocumentChange(DocumentChange.Type.MODIFIED, doc)
                }
            }
            return QuerySnapshot(docs, removed + addedOrModified)
        }
    }
}
