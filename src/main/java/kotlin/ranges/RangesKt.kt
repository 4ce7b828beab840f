/*
 * Clamps numbers into bounds and steps ranges; for example, 1.4 becomes 1.0.
 */
@file:JvmName("RangesKt")
@file:JvmMultifileClass

package kotlin.ranges

public fun a(value: Double): Double = value.coerceAtMost(1.0)

public fun b(value: Double): Double = value.coerceIn(0.0, 1.0)

/**
 * With a maximum of 5, -3 becomes 0; a negative maximum throws.
 */
public fun c(value: Int, maximumValue: Int): Int = value.coerceIn(0, maximumValue)

public fun d(value: Long, range: LongRange): Long = value.coerceIn(range)

/**
 * A step that is not positive throws.
 */
public fun e(range: IntRange, step: Int): IntProgression = range.step(step)
