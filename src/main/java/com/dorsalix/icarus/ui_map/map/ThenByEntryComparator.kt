/*
 * Orders map entries by a supplied comparator first, then breaks any tie by the keys' natural
 * order.
 */
package com.dorsalix.icarus.ui_map.map

class ThenByEntryComparator<TKey: Comparable<TKey>, TValue>(
    private val thenBy: Comparator<Map.Entry<TKey, TValue>>
) : Comparator<Map.Entry<TKey, TValue>> {
    override fun compare(o1: Map.Entry<TKey, TValue>, o2: Map.Entry<TKey, TValue>): Int {
        val compare = thenBy.compare(o1, o2)
        // Example: if thenBy ties keys 3 and 1, compareValues gives a positive result, so key 1
        // sorts first.
        return if (compare == 0) compareValues(o1.key, o2.key) else compare
    }

}
