/*
 * Builds maps from a list of pairs, or makes a sorted copy of a hash map.
 */
@file:JvmName("MapsKt")
@file:JvmMultifileClass

package kotlin.collections

import java.util.SortedMap

/**
 * A later pair with a duplicate key replaces the earlier one.
 */
public fun <K, V> a(list: List<Pair<K, V>>): Map<K, V> = list.toMap()

public fun <K, V> b(map: HashMap<K, V>, comparator: Comparator<in K>): SortedMap<K, V> = map.toSortedMap(comparator)
