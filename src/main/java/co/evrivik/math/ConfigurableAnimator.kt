/*
 * Plays a value animation from time-sorted keyframes, looping by the last key's time for
 * numberOfRuns runs, or forever when numberOfRuns is below 1. Each frame finds the surrounding
 * pair of keys. It passes the interpolator the fraction between them, the two values and, when
 * present, the keys just outside the pair.
 */
package co.evrivik.math

import co.evrivik.math.Animator.Key

class ConfigurableAnimator<T>(
  keyFrames: Iterable<Animator.Key<T>>,
  private val numberOfRuns: Int,
  private val interpolator: (Float, T, T, Animator.Key<T>?, Animator.Key<T>?) -> T) : Animator<T> {
  private val keyFrames: List<Key<T>>
  private val previous: List<Key<T>>
  private val following: List<Key<T>>

  private val first: Key<T>
  private val last: Key<T>

  init {
    this.keyFrames = keyFrames.sortedBy { it.time }
    // windowed(3) makes previous[i] equal keyFrames[i] and following[i] equal keyFrames[i + 2];
    // with fewer than three keys both lists are empty.
    previous = this.keyFrames.windowed(3, transform = {it[0]})
    following = this.keyFrames.windowed(3, transform = {it[2]})

    this.first = this.keyFrames.first()
    this.last = this.keyFrames.last()
  }

  override fun frame(time: Float): T {
    if (keyFrames.size < 2) {
      return first.value
    }

    if (time <= first.time) {
      return first.value
    }

    if (time > last.time) {
      // Wraps by the last key's time: with last.time 2 and three runs, time 5 plays frame(1),
      // while time 7 holds the last value.
      return if (numberOfRuns < 1 || time < numberOfRuns * last.time) {
        frame(time % last.time)
      } else {
        last.value
      }
    }

    val index: Int = keyFrames.binarySearchInterval(predicate = { key -> key.time < time })
    val prev = this.keyFrames[index]
    if (time < prev.time) {
      val beforePrev = this.keyFrames[index - 1]

      return interpolator(
          (time - beforePrev.time) / (prev.time - beforePrev.time),
          beforePrev.value, prev.value,
          if (!previous.isEmpty() && index > 1) previous[index - 2] else null,
          if (!following.isEmpty() && index < this.keyFrames.lastIndex)
            following[index - 1] else null)
    } else {
      val next = this.keyFrames[index + 1]

      return interpolator(
          (time - prev.time) / (next.time - prev.time),
          prev.value, next.value,
          if (!previous.isEmpty() && index > 0) previous[index - 1] else null,
          if (!following.isEmpty() && index < this.keyFrames.lastIndex - 1) following[index] else null)
    }
  }

  override fun finished(time: Float): Boolean {
    return numberOfRuns > 0 && time > numberOfRuns * last.time
  }
}
