package com.dorsalix.icarus.sdk_dji_v5_impl.util

/**
 * Converts an exposure compensation enum constant name to a display label.
 *
 * Examples:
 *   POS_1EV   → "+1.0"
 *   POS_0P3EV → "+0.3"
 *   NEG_2EV   → "-2.0"
 *   NEG_0EV   → "0.0"
 */
fun evLabelFromEnumName(name: String): String {
    // Zero gets no minus sign, so the result is "0.0" and not "-0.0".
    if (name == "NEG_0EV") return "0.0"
    val sign = when {
        name.startsWith("POS") -> "+"
        name.startsWith("NEG") -> "-"
        else -> ""
    }
    // substringAfter('_') strips "POS"/"NEG", removeSuffix("EV") strips the EV tail.
    // What remains is e.g. "3" or "1P5" (where P is the decimal point in the enum name).
    var digits = name.substringAfter('_').removeSuffix("EV").replace('P', '.')
    // Whole values get a decimal, so "2" becomes "2.0" and matches "0.3"-style labels.
    if (!digits.contains('.')) digits += ".0"
    return sign + digits
}
