/*
 * Marker annotation for fields; RUNTIME retention lets reflection read it while the program runs.
 */
package com.dorsalix.icarus.core_models.local

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FIELD)
annotation class Exclude
