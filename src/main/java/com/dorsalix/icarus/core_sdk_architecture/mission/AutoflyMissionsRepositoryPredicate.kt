/*
 * Adapts a Kotlin function into a java.util.function.Predicate, and test simply returns whatever
 * the wrapped function returns for its argument.
 */
package com.dorsalix.icarus.core_sdk_architecture.mission

import java.util.function.Predicate

internal class AutoflyMissionsRepositoryPredicate<T>(private val function: (T) -> Boolean) :
    Predicate<T> {
    override fun test(t: T): Boolean {
        return function(t)
    }

}
