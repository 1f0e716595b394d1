// Stand-in for Koin 1.0's module DSL (not served at this API): single and factory definitions.
package org.koin.dsl.context

import org.koin.core.BeanDefinition
import org.koin.core.KoinContext
import org.koin.core.instance.InstanceRequest
import org.koin.core.parameter.ParameterList

typealias Definition<T> = ParameterList.() -> T

class ModuleDefinition(val koinContext: KoinContext) {

    /**
     * Duplicates are kept, and the first one wins. Koin 1.0 rejects a duplicate definition.
     */
    inline fun <reified T : Any> single(name: String = "", noinline definition: Definition<T>) =
        koinContext.instanceRegistry.add(BeanDefinition(T::class, name, true, definition))

    inline fun <reified T : Any> factory(name: String = "", noinline definition: Definition<T>) =
        koinContext.instanceRegistry.add(BeanDefinition(T::class, name, false, definition))

    inline fun <reified T : Any> get(name: String = ""): T =
        koinContext.instanceRegistry.resolve(InstanceRequest(name, T::class))
}
