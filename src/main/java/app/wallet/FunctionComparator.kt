package app.wallet

import java.util.Comparator

class FunctionComparator(private val function: Function2<Any?, Any?, Int>) : Comparator<Any?> {
    override fun compare(x: Any?, y: Any?): Int = function.invoke(x, y)
}
