/*
 * Forwards to the standard library's array operations: copying ranges between arrays, dropping,
 * filling, joining into text and sorting. No state is kept, so every bounds check and exception
 * comes from the library call. Two functions take an int mask whose set bits swap chosen arguments
 * for their defaults.
 */
@file:JvmName("ArraysKt")
@file:JvmMultifileClass
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_PARAMETER_TYPE")

package kotlin.collections

import kotlinx.coroutines.internal.Symbol

@SinceKotlin("1.3")
public fun a(source: IntArray, destination: IntArray, destinationOffset: Int, startIndex: Int, endIndex: Int) {
    // copyInto copies the half-open range startIndex until endIndex, so startIndex 2 and endIndex
    // 5 write three elements at destinationOffset through destinationOffset + 2. An out-of-bounds
    // range throws.
    source.copyInto(destination, destinationOffset, startIndex, endIndex)
}

@SinceKotlin("1.3")
public fun b(source: LongArray, destination: LongArray, destinationOffset: Int, startIndex: Int, endIndex: Int) {
    source.copyInto(destination, destinationOffset, startIndex, endIndex)
}

@SinceKotlin("1.3")
public fun c(source: Array<Any?>, destination: Array<Any?>, destinationOffset: Int, startIndex: Int, endIndex: Int) {
    source.copyInto(destination, destinationOffset, startIndex, endIndex)
}

@SinceKotlin("1.3")
public fun d(source: ShortArray, destination: ShortArray, destinationOffset: Int, startIndex: Int, endIndex: Int) {
    source.copyInto(destination, destinationOffset, startIndex, endIndex)
}

public fun e(source: ByteArray, destination: ByteArray, startIndex: Int, endIndex: Int) {
    // The destination offset is left at its default of 0, so the copied slice always lands at the
    // start of destination.
    source.copyInto(destination, startIndex = startIndex, endIndex = endIndex)
}

/**
 * Copies [source] into [destination]; every argument whose bit is set in [defaultMask] takes its default instead.
 */
public fun f(
        source: Array<Any?>,
        destination: Array<Any?>,
        destinationOffset: Int,
        startIndex: Int,
        endIndex: Int,
        defaultMask: Int
) {
    // Bit 2 sets the offset to 0, bit 4 sets the start to 0 and bit 8 sets the end to source.size.
    // Mask 12 therefore copies all of source to destinationOffset.
    source.copyInto(
            destination,
            if ((defaultMask and 2) != 0) 0 else destinationOffset,
            if ((defaultMask and 4) != 0) 0 else startIndex,
            if ((defaultMask and 8) != 0) source.size else endIndex
    )
}

/**
 * Returns a new list without the first two elements; an array shorter than two gives an empty
 * list.
 */
public fun g(array: Array<Any?>): List<Any?> = array.drop(2)

public fun h(array: Array<Any?>, element: Symbol?, fromIndex: Int, toIndex: Int) {
    // Fills only the half-open range fromIndex until toIndex.
    array.fill(element, fromIndex, toIndex)
}

public fun i(array: Array<Any?>, element: Symbol?) {
    array.fill(element)
}

public fun j(array: Array<Any?>, builder: StringBuilder, transform: ((Any?) -> CharSequence)?) {
    // The separator stays ", ", so elements 1 and 2 append "<1, 2>"; a null transform uses each
    // element's toString.
    array.joinTo(builder, prefix = "<", postfix = ">", transform = transform)
}

/**
 * Bytes 1 and 2 give "1 2".
 */
public fun k(bytes: ByteArray, transform: ((Byte) -> CharSequence)?): String =
        bytes.joinToString(" ", transform = transform)

/**
 * Joins [array]; the separator and the transform take their defaults when their bits are set in [defaultMask].
 */
public fun l(array: Array<Any?>, separator: String?, transform: ((Any?) -> CharSequence)?, defaultMask: Int): String =
        array.joinToString(
                separator = if ((defaultMask and 1) != 0) ", " else separator!!,
                transform = if ((defaultMask and 32) != 0) null else transform
        )

/**
 * Returns a new sorted list and leaves the array's order unchanged.
 */
public fun m(array: Array<Any?>, comparator: Comparator<in Any?>): List<Any?> = array.sortedWith(comparator)
