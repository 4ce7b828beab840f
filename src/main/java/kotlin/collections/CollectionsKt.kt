/*
 * Forwards to the standard library's collection operations. Some calls change the collection they
 * are given in place: the addAll, removeAll and retainAll calls. The others return a new list,
 * set, array or value and leave their input as it was. One join function decodes an int mask the
 * same way as in ArraysKt. Bit 1 takes the ", " separator, bits 2 and 4 take empty affixes, and
 * bit 32 takes no transform.
 */
@file:JvmName("CollectionsKt")
@file:JvmMultifileClass
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package kotlin.collections

import okio.ByteString
import java.util.EnumSet

public fun a(collection: MutableCollection<Any?>, elements: Iterable<Any?>) {
    collection.addAll(elements)
}

public fun b(collection: MutableCollection<Any?>, elements: Sequence<Any?>) {
    collection.addAll(elements)
}

public fun c(collection: MutableCollection<Any?>, elements: Array<Any?>) {
    collection.addAll(elements)
}

/**
 * The list must already be sorted. A missing element gives -(insertion point) - 1, so searching
 * for b in [a, c] returns -2.
 */
public fun d(list: List<ByteString>, element: ByteString?): Int = list.binarySearch(element)

// collectionSizeOrDefault is internal to the standard library
public fun e(iterable: Iterable<Any?>): Int = iterable.collectionSizeOrDefault(10)

public fun f(set: Set<Any?>, element: Class<*>?): Boolean = set.contains(element)

/**
 * A negative count throws IllegalArgumentException.
 */
public fun g(list: List<Any?>, count: Int): List<Any?> = list.drop(count)

public fun h(list: List<Any?>): List<Any> = list.filterNotNull()

/**
 * The result keeps the order of list and drops duplicates.
 */
public fun i(list: List<Any?>, other: List<Any?>): Set<Any?> = list.intersect(other)

/**
 * Appends to builder and returns that same builder.
 */
public fun j(list: List<Any?>, builder: StringBuilder, separator: String): Appendable = list.joinTo(builder, separator)

/**
 * Joins [iterable]; every argument whose bit is set in [defaultMask] takes its default instead.
 */
public fun k(
        iterable: Iterable<Any?>,
        separator: String?,
        prefix: String?,
        postfix: String?,
        transform: ((Any?) -> CharSequence)?,
        defaultMask: Int
): String =
        iterable.joinToString(
                separator = if ((defaultMask and 1) != 0) ", " else separator!!,
                prefix = if ((defaultMask and 2) != 0) "" else prefix!!,
                postfix = if ((defaultMask and 4) != 0) "" else postfix!!,
                transform = if ((defaultMask and 32) != 0) null else transform
        )

/**
 * Returns null when the list is empty.
 */
@SinceKotlin("1.4")
public fun <T : Comparable<T>> l(list: List<T>): T? = list.maxOrNull()

@SinceKotlin("1.4")
public fun <T : Comparable<T>> m(list: ArrayList<T>): T? = list.minOrNull()

/**
 * Builds a new list with the array's elements after the list's elements.
 */
public fun n(list: List<Any?>, elements: Array<Any?>): List<Any?> = list.plus(elements = elements)

public fun o(list: ArrayList<Any?>, elements: Array<Any?>) {
    // Removes every occurrence of each element listed in the array.
    list.removeAll(elements)
}

public fun p(collection: MutableCollection<Any?>, predicate: (Any?) -> Boolean) {
    collection.removeAll(predicate)
}

public fun <E : Enum<E>> q(set: EnumSet<E>, predicate: (E) -> Boolean) {
    // Keeps only the elements for which the predicate is true.
    set.retainAll(predicate)
}

public fun r(list: List<Any?>): List<Any?> = list.reversed()

public fun <T : Comparable<T>> s(list: List<T>): List<T> = list.sorted()

/**
 * An Int sum wraps around on overflow.
 */
public fun t(list: ArrayList<Int>): Int = list.sum()

/**
 * A negative count throws, and a count above the size returns the whole list.
 */
public fun u(list: List<Any?>, count: Int): List<Any?> = list.take(count)

public fun v(list: List<Int>): IntArray = list.toIntArray()

/**
 * The result is only as long as the shorter input, so sizes 3 and 2 give 2 pairs.
 */
public fun <T, R> w(list: List<T>, other: ArrayList<R>): List<Pair<T, R>> = list.zip(other)
