/*
 * Single-call wrappers over Kotlin standard-library string functions, some with a fixed argument
 * such as a delimiter, prefix, pad char or case flag.
 */
package kotlin.text

/**
 * Returns the whole string when it has no "#"; "a#b#c" gives "a".
 */
fun A(s: String): String {
    return s.substringBefore("#")
}

fun B(s: String, c: Char): String {
    return s.substringBefore(c)
}

/**
 * Cuts at the last dot, so "x.tar.gz" gives "x.tar"; with no dot the whole string comes back.
 */
fun C(s: String): String {
    return s.substringBeforeLast(".")
}

fun D(s: String, c: Char): String {
    return s.substringBeforeLast(c)
}

fun E(s: String): CharSequence {
    return s.trim()
}

/**
 * Substring test that ignores case.
 */
fun a(s: String, s1: String): Boolean {
    return s.contains(s1, true)
}

fun b(sequence: CharSequence, s: String): Boolean {
    return sequence.contains(s)
}

fun c(s: String, c: Char): Boolean {
    return s.contains(c)
}

/**
 * Drops the first char; an empty string stays empty.
 */
fun d(s: String): String {
    return s.drop(1)
}

fun e(sequence: CharSequence, c: Char): Boolean {
    return sequence.endsWith(c)
}

fun f(s: String, s1: String): Boolean {
    return s.endsWith(s1)
}

/**
 * Ignores case and accepts nulls: two nulls are equal, a null and a non-null are not.
 */
fun g(s: String?, s1: String?): Boolean {
    return s.equals(s1, true)
}

fun h(s: String, s1: String): Boolean {
    return s.equals(s1, false)
}

fun i(
    sequence: CharSequence,
    c: Char,
    startIndex: Int,
    mask: Int
): Int {
    // mask holds default-argument bits; bit 2 leaves the start index at its default of 0
    return sequence.indexOf(c, if ((mask and 2) != 0) 0 else startIndex)
}

fun j(sequence: CharSequence, s: String): Int {
    return sequence.indexOf(s)
}

fun k(sequence: CharSequence, c: Char): Int {
    return sequence.lastIndexOf(c)
}

fun l(sequence: CharSequence, s: String): Int {
    return sequence.lastIndexOf(s)
}

/**
 * Left-pads with zeros, so "7" with length 3 gives "007"; a string already that long or longer is
 * returned unchanged.
 */
fun m(s: String, length: Int): String {
    return s.padStart(length, '0')
}

/**
 * Compares length chars of s from thisOffset with the start of "Infinity", ignoring case; a region
 * outside either string gives false.
 */
fun n(s: String, thisOffset: Int, length: Int): Boolean {
    return s.regionMatches(thisOffset, "Infinity", 0, length, true)
}

fun o(s: String): String {
    return s.removePrefix("SAMSUNG-")
}

/**
 * Returns count bracket pairs, so 2 gives "[][]" and 0 gives "".
 */
fun p(count: Int): String {
    return "[]".repeat(count)
}

fun q(s: String, oldChar: Char, newChar: Char): String {
    return s.replace(oldChar, newChar)
}

fun r(s: String, oldValue: String, newValue: String): String {
    return s.replace(oldValue, newValue)
}

fun s(sequence: CharSequence, cs: CharArray): List<String> {
    return sequence.split(*cs)
}

fun t(sequence: CharSequence, ss: Array<String>): List<String> {
    return sequence.split(*ss)
}

fun u(sequence: CharSequence): Boolean {
    return sequence.startsWith('-')
}

fun v(s: String, s1: String): Boolean {
    return s.startsWith(s1)
}

fun w(s: String, c: Char): String {
    return s.substringAfter(c)
}

fun x(s: String, s1: String): String {
    return s.substringAfter(s1)
}

/**
 * Text after the last dot, or "" when there is none; "a.b.c" gives "c".
 */
fun y(s: String): String {
    return s.substringAfterLast('.', "")
}

fun z(s: String, c: Char): String {
    return s.substringAfterLast(c)
}
