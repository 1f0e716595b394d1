// Stand-in for Firebase Cloud Firestore (not served here): turns app objects into stored maps and
// back, by reflection on their Java fields.
package com.google.firebase.firestore

import java.lang.reflect.Field
import java.lang.reflect.Modifier
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.lang.reflect.TypeVariable
import java.lang.reflect.WildcardType
import java.util.Date

internal object DocumentMapper {

    // A whole document: a Map is taken as it is, any other object by its fields.
    fun toDocument(data: Any): Map<String, Any?> {
        val stored = toStored(data)
        require(stored is Map<*, *>) {
            "Invalid data. Data must be a Map or a custom object, but it was ${data.javaClass.name}"
        }
        @Suppress("UNCHECKED_CAST")
        return stored as Map<String, Any?>
    }

    // Stored values are only null, String, Boolean, Long, Double, Date, List and Map; this also
    // deep-copies values that are already stored.
    fun toStored(value: Any?): Any? = when (value) {
        // Characters and arrays are stored here as strings and lists, and map keys of any type
        // become strings. Firestore's own mapper rejects characters, arrays and non-string map
        // keys.
        null, is String, is Boolean -> value
        is Byte, is Short, is Int, is Long -> (value as Number).toLong()
        is Number -> value.toDouble()
        is Char -> value.toString()
        is Date -> Date(value.time)
        is Enum<*> -> value.name
        is Map<*, *> -> value.entries.associateTo(LinkedHashMap<String, Any?>()) { (k, v) -> k.toString() to toStored(v) }
        is Collection<*> -> value.map { toStored(it) }
        is Array<*> -> value.map { toStored(it) }
        else -> fieldsOf(value.javaClass).associateTo(LinkedHashMap<String, Any?>()) {
            it.name to (toStored(it.get(value)) ?: if (it.isAnnotationPresent(ServerTimestamp::class.java)) Date() else null)
        }
    }

    fun <T> toObject(data: Map<String, Any?>, cls: Class<T>): T {
        val constructor = try {
            cls.getDeclaredConstructor()
        } catch (e: NoSuchMethodException) {
            throw RuntimeException("Could not deserialize object. Class ${cls.name} does not define a no-argument constructor.")
        }
        constructor.isAccessible = true
        val obj = constructor.newInstance()
        for (field in fieldsOf(cls)) {
            if (!data.containsKey(field.name)) continue
            val value = convert(data[field.name], field.genericType)
            if (value != null || !field.type.isPrimitive) field.set(obj, value)
        }
        return obj
    }

    private fun fieldsOf(cls: Class<*>): List<Field> =
        generateSequence(cls) { it.superclass }
            .takeWhile { it != Any::class.java }
            .flatMap { it.declaredFields.asSequence() }
            .filter { !Modifier.isStatic(it.modifiers) && !Modifier.isTransient(it.modifiers) && !it.isSynthetic }
            .onEach { it.isAccessible = true }
            .toList()

    private fun convert(value: Any?, type: Type): Any? {
        if (value == null) return null
        val raw = rawClass(type).let { if (it.isPrimitive) it.kotlin.javaObjectType else it }
        return when {
            raw == Any::class.java -> toStored(value)
            raw == Long::class.javaObjectType -> (value as Number).toLong()
            raw == Int::class.javaObjectType -> (value as Number).toInt()
            raw == Double::class.javaObjectType -> (value as Number).toDouble()
            raw == Float::class.javaObjectType -> (value as Number).toFloat()
            raw == Short::class.javaObjectType -> (value as Number).toShort()
            raw == Byte::class.javaObjectType -> (value as Number).toByte()
            raw == Boolean::class.javaObjectType -> value as Boolean
            raw == String::class.java -> value as? String ?: value.toString()
            raw == Date::class.java -> Date((value as Date).time)
            raw.isEnum -> raw.enumConstants.first { (it as Enum<*>).name == value }
            value is List<*> && raw.isAssignableFrom(ArrayList::class.java) -> value.map { convert(it, typeArgument(type, 0)) }
            value is Map<*, *> && raw.isAssignableFrom(LinkedHashMap::class.java) -> value.entries
                .associateTo(LinkedHashMap<Any?, Any?>()) { (k, v) -> k to convert(v, typeArgument(type, 1)) }
            value is Map<*, *> -> @Suppress("UNCHECKED_CAST") toObject(value as Map<String, Any?>, raw)
            raw.isInstance(value) -> value
            else -> throw RuntimeException("Could not deserialize object. Can't convert ${value.javaClass.name} to ${raw.name}")
        }
    }

    private fun rawClass(type: Type): Class<*> = when (type) {
        is Class<*> -> type
        is ParameterizedType -> rawClass(type.rawType)
        is WildcardType -> rawClass(type.upperBounds[0])
        is TypeVariable<*> -> rawClass(type.bounds[0])
        else -> Any::class.java
    }

    private fun typeArgument(type: Type, index: Int): Type =
        (type as? ParameterizedType)?.actualTypeArguments?.getOrNull(index) ?: Any::class.java
}
