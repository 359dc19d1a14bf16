// Stand-in for Mapbox Maps for Android's style Expression (com.mapbox.maps.extension.style.
// expressions.generated), not served here. The renderer is not rebuilt: an expression is held as
// plain data, an operator with its arguments (a literal holds its value), built with the same DSL.
package com.mapbox.maps.extension.style.expressions.generated

class Expression internal constructor(val operator: String, val arguments: List<Any?>) {

    /** The expression in the style's JSON array form, e.g. ["get", "point_count"]. */
    override fun toString(): String =
        if (operator == "literal") quote(arguments.firstOrNull())
        else (listOf(quote(operator)) + arguments.map { if (it is Expression) it.toString() else quote(it) })
            .joinToString(", ", "[", "]")

    open class ExpressionBuilder(private val operator: String) {
        internal val arguments = mutableListOf<Any?>()

        fun addArgument(expression: Expression) = apply { arguments.add(expression) }

        open fun build() = Expression(operator, arguments.toList())

        private fun sub(operator: String, block: ExpressionBuilder.() -> Unit) =
            addArgument(ExpressionBuilder(operator).apply(block).build())

        fun literal(value: String) = addArgument(Expression.literal(value))
        fun literal(value: Double) = addArgument(Expression.literal(value))
        fun literal(value: Long) = addArgument(Expression.literal(value))
        fun literal(value: Boolean) = addArgument(Expression.literal(value))
        fun get(key: String) = addArgument(Expression.get(key))
        fun get(block: ExpressionBuilder.() -> Unit) = sub("get", block)
        fun has(key: String) = addArgument(Expression.has(key))
        fun has(block: ExpressionBuilder.() -> Unit) = sub("has", block)
        fun not(block: ExpressionBuilder.() -> Unit) = sub("!", block)
        fun eq(block: ExpressionBuilder.() -> Unit) = sub("==", block)
        fun lt(block: ExpressionBuilder.() -> Unit) = sub("<", block)
        fun length(block: ExpressionBuilder.() -> Unit) = sub("length", block)
        fun toString(block: ExpressionBuilder.() -> Unit) = sub("to-string", block)
        fun toNumber(block: ExpressionBuilder.() -> Unit) = sub("to-number", block)
        fun toColor(block: ExpressionBuilder.() -> Unit) = sub("to-color", block)
        fun concat(block: ExpressionBuilder.() -> Unit) = sub("concat", block)
        fun floor(block: ExpressionBuilder.() -> Unit) = sub("floor", block)
        fun division(block: ExpressionBuilder.() -> Unit) = sub("/", block)
        fun mod(block: ExpressionBuilder.() -> Unit) = sub("%", block)
        fun switchCase(block: ExpressionBuilder.() -> Unit) = sub("case", block)
    }

    class StepBuilder : ExpressionBuilder("step") {
        /** A stop's input and output go into the step expression itself, as in the style spec. */
        fun stop(block: ExpressionBuilder.() -> Unit) {
            arguments.addAll(ExpressionBuilder("stop").apply(block).arguments)
        }
    }

    class FormatBuilder {
        internal val sections = mutableListOf<Any?>()

        fun formatSection(content: Expression) = apply { sections.add(content) }

        fun build() = Expression("format", sections.toList())
    }

    companion object {
        private fun quote(value: Any?): String = if (value is String) "\"$value\"" else value.toString()

        @JvmStatic fun literal(value: String) = Expression("literal", listOf(value))
        @JvmStatic fun literal(value: Double) = Expression("literal", listOf(value))
        @JvmStatic fun literal(value: Long) = Expression("literal", listOf(value))
        @JvmStatic fun literal(value: Boolean) = Expression("literal", listOf(value))
        @JvmStatic fun get(key: String) = Expression("get", listOf(key))
        @JvmStatic fun has(key: String) = Expression("has", listOf(key))
        @JvmStatic fun not(expression: Expression) = Expression("!", listOf(expression))
        @JvmStatic fun switchCase(block: ExpressionBuilder.() -> Unit) = ExpressionBuilder("case").apply(block).build()
    }
}
