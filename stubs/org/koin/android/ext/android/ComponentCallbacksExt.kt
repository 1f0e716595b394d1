// Stand-in for Koin 1.0's Android extensions (not served at this API): start the container and
// inject into Application, Activity and Fragment.
package org.koin.android.ext.android

import android.app.Application
import android.content.ComponentCallbacks
import android.content.Context
import org.koin.core.KoinContext
import org.koin.dsl.context.ModuleDefinition
import org.koin.dsl.module.Module

/** Registers the Application as the Context, then loads every module's definitions. */
fun ComponentCallbacks.startKoin(application: Application, modules: List<Module>) {
    val context = KoinContext.current
    context.instanceRegistry.close()
    ModuleDefinition(context).apply {
        single<Context> { application }
        modules.forEach { it.declare(this) }
    }
}

fun ComponentCallbacks.getKoin(): KoinContext = KoinContext.current

inline fun <reified T : Any> ComponentCallbacks.get(name: String = ""): T = getKoin().get(name)

inline fun <reified T : Any> ComponentCallbacks.inject(name: String = ""): Lazy<T> = lazy { get<T>(name) }
