// Stand-in for Koin 1.0's standalone API (not served at this API): injection outside Android classes.
package org.koin.standalone

import org.koin.core.KoinContext

interface KoinComponent

inline fun <reified T : Any> KoinComponent.get(name: String = ""): T = KoinContext.current.get(name)

inline fun <reified T : Any> KoinComponent.inject(name: String = ""): Lazy<T> = lazy { get<T>(name) }
