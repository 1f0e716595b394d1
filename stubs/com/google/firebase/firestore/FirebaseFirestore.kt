// Stand-in for Firebase Cloud Firestore (not served here): an in-memory database for this app's
// tests and runs. One process-wide store, shared by every getInstance(), guarded by one lock.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.firebase.FirebaseException
import com.google.firebase.postToMain
import com.google.firebase.taskFrom
import com.google.firebase.voidTask

class FirebaseFirestore private constructor() {

    private val lock = Any()
    // collection path -> document id -> stored fields; maps are never changed once stored
    private val collections = HashMap<String, LinkedHashMap<String, Map<String, Any?>>>()
    private val watches = ArrayList<Watch<*>>()

    fun collection(collectionPath: String): CollectionReference =
        CollectionReference(this, collectionPath(null, collectionPath))

    fun batch(): WriteBatch = WriteBatch(this)

    // Runs the function at once on the calling thread; only reads are offered inside it.
    fun <TResult> runTransaction(function: Transaction.Function<TResult>): Task<TResult> =
        taskFrom { function.apply(Transaction()) }

    fun enableNetwork(): Task<Void> = voidTask()

    fun disableNetwork(): Task<Void> = voidTask()

    // Test hook: snapshot listeners added from now on to this collection get only a
    // PERMISSION_DENIED error, as under security rules that refuse them; clearPersistence lifts it.
    @Volatile var deniedCollection: String? = null

    // Test hook: wipes every document and drops every snapshot listener.
    fun clearPersistence(): Task<Void> = voidTask {
        synchronized(lock) {
            deniedCollection = null
            collections.clear()
            watches.forEach { it.active = false }
            watches.clear()
        }
    }

    internal fun read(key: DocKey): Map<String, Any?>? = synchronized(lock) { collections[key.collection]?.get(key.id) }

    internal fun runQuery(spec: QuerySpec): List<Row> = synchronized(lock) {
        var rows = collections[spec.collection].orEmpty().entries
            .filter { (_, data) -> spec.filters.all { (field, value) -> data.containsKey(field) && storedEquals(data[field], value) } }
            .map { Row(it.key, it.value) }
        // As Firestore, a query ordered by a field leaves out the documents that lack it.
        for (field in spec.orderBy.asReversed()) rows = rows.filter { it.data.containsKey(field) }.sortedWith { a, b -> compareStored(a.data[field], b.data[field]) }
        if (spec.limit != null) rows = rows.take(spec.limit.toInt())
        rows
    }

    // Applies the writes together, or throws and applies none when an update finds no document.
    internal fun write(writes: List<Write>) {
        synchronized(lock) {
            val staged = LinkedHashMap<DocKey, Map<String, Any?>?>()
            for (write in writes) {
                val current = if (staged.containsKey(write.key)) staged[write.key] else read(write.key)
                staged[write.key] = when (write) {
                    is Write.Set -> write.data
                    is Write.Delete -> null
                    is Write.Update -> (current ?: throw FirebaseFirestoreException(
                        "NOT_FOUND: No document to update: ${write.key}")) + (write.field to write.value)
                }
            }
            for ((key, data) in staged) {
                if (data == null) collections[key.collection]?.remove(key.id)
                else collections.getOrPut(key.collection) { LinkedHashMap() }[key.id] = data
            }
            watches.forEach { it.refresh(initial = false) }
        }
    }

    // Delivers compute()'s result now and after every write that changes it; deliver gets the
    // previously delivered result (null the first time) and the new one, on the main thread.
    internal fun <R> watch(compute: () -> R, deliver: (R?, R) -> Unit): ListenerRegistration =
        synchronized(lock) { Watch(compute, deliver).also { watches += it; it.refresh(initial = true) } }

    private inner class Watch<R>(val compute: () -> R, val deliver: (R?, R) -> Unit) : ListenerRegistration {
        @Volatile var active = true
        private var last: R? = null

        fun refresh(initial: Boolean) {
            val now = compute()
            if (!initial && now == last) return
            val before = if (initial) null else last
            last = now
            postToMain { if (active) deliver(before, now) }
        }

        override fun remove() {
            active = false
            synchronized(lock) { watches.remove(this) }
        }
    }

    companion object {
        private val instance = FirebaseFirestore()

        @JvmStatic
        fun getInstance(): FirebaseFirestore = instance
    }
}

class WriteBatch internal constructor(private val firestore: FirebaseFirestore) {
    private val writes = ArrayList<Write>()
    private var committed = false

    fun set(documentRef: DocumentReference, data: Any): WriteBatch =
        add(Write.Set(documentRef.key, DocumentMapper.toDocument(data)))

    fun update(documentRef: DocumentReference, field: String, value: Any?): WriteBatch =
        add(Write.Update(documentRef.key, field, DocumentMapper.toStored(value)))

    fun commit(): Task<Void> {
        check(!committed) { "A write batch can no longer be used after commit() has been called." }
        committed = true
        return voidTask { firestore.write(writes.toList()) }
    }

    private fun add(write: Write): WriteBatch {
        check(!committed) { "A write batch can no longer be used after commit() has been called." }
        writes += write
        return this
    }
}

class Transaction internal constructor() {
    fun get(documentRef: DocumentReference): DocumentSnapshot =
        DocumentSnapshot(documentRef.id, documentRef.firestore.read(documentRef.key))

    fun interface Function<TResult> {
        fun apply(transaction: Transaction): TResult
    }
}

fun interface EventListener<T> {
    fun onEvent(value: T?, error: FirebaseFirestoreException?)
}

interface ListenerRegistration {
    fun remove()
}

class FirebaseFirestoreException(message: String) : FirebaseException(message)

// A document's place: its collection path and its id.
internal data class DocKey(val collection: String, val id: String) {
    override fun toString() = "$collection/$id"
}

internal data class Row(val id: String, val data: Map<String, Any?>)

internal data class QuerySpec(
    val collection: String,
    val filters: List<Pair<String, Any?>> = emptyList(),
    val orderBy: List<String> = emptyList(),
    val limit: Long? = null,
)

internal sealed class Write(val key: DocKey) {
    class Set(key: DocKey, val data: Map<String, Any?>) : Write(key)
    class Update(key: DocKey, val field: String, val value: Any?) : Write(key)
    class Delete(key: DocKey) : Write(key)
}

private fun segments(path: String) = path.split('/').filter { it.isNotEmpty() }

internal fun collectionPath(parent: String?, path: String): String {
    val all = parent.orEmpty().let(::segments) + segments(path)
    require(all.size % 2 == 1) { "Invalid collection reference '${all.joinToString("/")}': a collection path must have an odd number of segments." }
    return all.joinToString("/")
}

internal fun documentKey(collection: String, path: String): DocKey {
    val all = segments(collection) + segments(path)
    require(all.size % 2 == 0 && all.isNotEmpty()) { "Invalid document reference '${all.joinToString("/")}': a document path must have an even number of segments." }
    return DocKey(all.dropLast(1).joinToString("/"), all.last())
}

private fun storedEquals(a: Any?, b: Any?): Boolean =
    if (a is Number && b is Number) compareStored(a, b) == 0 else a == b

// Orders null (or a missing field) first, then booleans, numbers, dates, strings.
private fun compareStored(a: Any?, b: Any?): Int {
    fun rank(v: Any?) = when (v) { null -> 0; is Boolean -> 1; is Number -> 2; is java.util.Date -> 3; is String -> 4; else -> 5 }
    val byRank = rank(a).compareTo(rank(b))
    if (byRank != 0) return byRank
    return when {
        a is Long && b is Long -> a.compareTo(b)
        a is Number && b is Number -> a.toDouble().compareTo(b.toDouble())
        a is Boolean && b is Boolean -> a.compareTo(b)
        a is java.util.Date && b is java.util.Date -> a.compareTo(b)
        a is String && b is String -> a.compareTo(b)
        else -> 0
    }
}
