/*
 * Orders map entries by their key's position in the priority list, so earlier positions come
 * first.
 */
package com.dorsalix.icarus.ui_map.map

class TopPriorityEntryComparator<TKey, TValue>(
    private val topPriorities: List<TKey?>,
) : Comparator<Map.Entry<TKey, TValue>> {
    override fun compare(
        o1: Map.Entry<TKey, TValue>,
        o2: Map.Entry<TKey, TValue>,
    ): Int {
        // Keys missing from the priority list sort last
        val index1 = topPriorities.indexOf(o1.key).takeIf { it != -1 } ?: Int.MAX_VALUE
        val index2 = topPriorities.indexOf(o2.key).takeIf { it != -1 } ?: Int.MAX_VALUE
        // With the list [b, a], b gets 0 and a gets 1, so b sorts first; two unlisted keys compare
        // equal.
        return compareValues(index1, index2)
    }
}
