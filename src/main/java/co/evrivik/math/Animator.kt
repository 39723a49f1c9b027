/*
 * A value that changes over time: frame gives it at a time, finished tells whether the animation
 * is over by then. A Key is one keyframe, a value at a time.
 */
package co.evrivik.math

interface Animator<T> {

  fun frame(time: Float): T

  fun finished(time: Float): Boolean

  class Key<T>(val time: Float, val value: T)
}
