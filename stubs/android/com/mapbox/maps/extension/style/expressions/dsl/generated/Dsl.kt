// Stand-in for Mapbox Maps for Android's expression DSL functions (com.mapbox.maps.extension.style.
// expressions.dsl.generated), not served here: each builds an Expression held as plain data.
package com.mapbox.maps.extension.style.expressions.dsl.generated

import com.mapbox.maps.extension.style.expressions.generated.Expression
import com.mapbox.maps.extension.style.expressions.generated.Expression.ExpressionBuilder

private fun build(operator: String, block: ExpressionBuilder.() -> Unit) = ExpressionBuilder(operator).apply(block).build()

fun literal(value: String) = Expression.literal(value)
fun literal(value: Double) = Expression.literal(value)
fun get(key: String) = Expression.get(key)
fun has(key: String) = Expression.has(key)
fun all(block: ExpressionBuilder.() -> Unit) = build("all", block)
fun eq(block: ExpressionBuilder.() -> Unit) = build("==", block)
fun match(block: ExpressionBuilder.() -> Unit) = build("match", block)
fun switchCase(block: ExpressionBuilder.() -> Unit) = build("case", block)
fun toString(block: ExpressionBuilder.() -> Unit) = build("to-string", block)
fun step(block: Expression.StepBuilder.() -> Unit) = Expression.StepBuilder().apply(block).build()
fun format(block: Expression.FormatBuilder.() -> Unit) = Expression.FormatBuilder().apply(block).build()
