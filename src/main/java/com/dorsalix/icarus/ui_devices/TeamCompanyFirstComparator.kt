/*
 * Orders pairs whose first value equals the current team company ahead of all others, and treats
 * any two pairs in the same group as equal.
 */
package com.dorsalix.icarus.ui_devices

private class TeamCompanyFirstComparator<T>(private val currentTeamCompany: String) : Comparator<Pair<String, T>> {
    override fun compare(a: Pair<String, T>, b: Pair<String, T>): Int {
        val isaDifferent = if (a.first == currentTeamCompany) 0 else 1
        val isbDifferent = if (b.first == currentTeamCompany) 0 else 1
        // For example, a match against a non-match compares 0 with 1, so the result is negative.
        return compareValues(isaDifferent, isbDifferent)
    }
}
