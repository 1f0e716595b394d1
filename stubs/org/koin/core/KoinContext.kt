// Stand-in for Koin 1.0's container (not served at this API): the registry of definitions and the
// running context that the app's modules, factories and injections resolve through.
package org.koin.core

import org.koin.core.instance.InstanceRequest
import org.koin.core.parameter.ParameterList
import kotlin.reflect.KClass

/** One definition: a single is made once and kept, a factory is made on every request. */
class BeanDefinition<T : Any>(
    val clazz: KClass<T>,
    val name: String,
    val isSingle: Boolean,
    val definition: ParameterList.() -> T
) {
    private var instance: T? = null

    @Synchronized
    fun get(parameters: ParameterList): T =
        if (isSingle) instance ?: definition(parameters).also { instance = it } else definition(parameters)
}

class InstanceRegistry {
    private val definitions = mutableListOf<BeanDefinition<*>>()

    @Synchronized
    fun add(definition: BeanDefinition<*>) {
        definitions.add(definition)
    }

    /**
     * Finds the definition of exactly the requested type first, then one whose type implements or
     * extends it; a name, when given, must match too.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T> resolve(request: InstanceRequest): T {
        val candidates = synchronized(this) {
            definitions.filter { request.name.isEmpty() || it.name == request.name }
        }
        // Koin matches a supertype only when the definition binds it; here any subtype definition
        // serves.
        val definition = candidates.firstOrNull { it.clazz == request.clazz }
            ?: candidates.firstOrNull { request.clazz.java.isAssignableFrom(it.clazz.java) }
            ?: throw IllegalStateException("No definition found for ${request.clazz.qualifiedName}")
        return definition.get(request.parameters()) as T
    }

    @Synchronized
    fun close() = definitions.clear()
}

class KoinContext {
    val instanceRegistry = InstanceRegistry()

    inline fun <reified T : Any> get(name: String = ""): T =
        instanceRegistry.resolve(InstanceRequest(name, T::class))

    companion object {
        /** The running container; startKoin fills it. */
        val current = KoinContext()
    }
}
