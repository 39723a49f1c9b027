/*
 * Maps a value in 0..1 to another, reshaping how values are spread.
 */
package co.evrivik.math

fun interface RandomTransform {
    operator fun invoke(x: Float): Float
}
