/*
 * Adapts any two-argument Int function into a java.util.Comparator.
 */
package app.wallet

import java.util.Comparator

class FunctionComparator<T>(private val function: Function2<T, T, Int>) : Comparator<T> {
    override fun compare(x: T, y: T): Int = function.invoke(x, y)
}
