// Stand-in for Koin 1.0's module builder (not served at this API).
package org.koin.dsl.module

import org.koin.dsl.context.ModuleDefinition

class Module(val declare: ModuleDefinition.() -> Unit)

fun module(definition: ModuleDefinition.() -> Unit) = Module(definition)
