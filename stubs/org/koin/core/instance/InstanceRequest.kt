// Stand-in for Koin 1.0's InstanceRequest (not served at this API): what to resolve, by name and type.
package org.koin.core.instance

import org.koin.core.parameter.ParameterDefinition
import org.koin.core.parameter.emptyParameterDefinition
import kotlin.reflect.KClass

data class InstanceRequest(
    val name: String = "",
    val clazz: KClass<*>,
    val scope: Any? = null,
    val parameters: ParameterDefinition = emptyParameterDefinition()
)
