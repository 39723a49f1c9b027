/*
 * Checks that ConfigurableAnimator plays keyframes through the interpolator it is given, holds
 * values outside the keys, repeats for a run count, and passes the keys on either side of the
 * current pair.
 */
package co.evrivik.math

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class ConfigurableAnimatorTest {
  /**
   * Listed out of order; the frames below show they are used by time: 0 gives 0, 1 gives 10, 2
   * gives 40.
   */
  private val keys = listOf(Animator.Key(2f, 40f), Animator.Key(0f, 0f), Animator.Key(1f, 10f))
  /**
   * A plain linear blend that ignores the neighbouring keys.
   */
  private fun animator(runs: Int) =
    ConfigurableAnimator(keys, runs) { f: Float, a: Float, b: Float, _: Animator.Key<Float>?, _: Animator.Key<Float>? -> a + (b - a) * f }

  @Test
  fun playsOnceBetweenAndOutsideTheKeys() {
    val once = animator(1)
    // 0.5 is halfway from 0 to 10; 1.5 is halfway from 10 to 40, giving 25.
    assertEquals(5f, once.frame(0.5f), 0f)
    assertEquals(25f, once.frame(1.5f), 0f)
    assertEquals(0f, once.frame(-1f), 0f)
    assertEquals(40f, once.frame(2f), 0f)
    assertEquals(40f, once.frame(3f), 0f)
    // At exactly the last key time the animator is not yet finished, only after it.
    assertFalse(once.finished(2f))
    assertTrue(once.finished(2.5f))
  }

  @Test
  fun loops() {
    val thrice = animator(3)
    // Three runs of length 2 end at 6: 4.5 falls 0.5 into the third run, and 7 holds the last
    // value.
    assertEquals(5f, thrice.frame(4.5f), 0f)
    assertEquals(40f, thrice.frame(7f), 0f)
    assertFalse(thrice.finished(5f))
    assertTrue(thrice.finished(7f))
    // A run count of 0 loops without end, so 101.5 wraps to 1.5.
    val forever = animator(0)
    assertEquals(25f, forever.frame(101.5f), 1e-4f)
    assertFalse(forever.finished(1e6f))
  }

  @Test
  fun handsOnTheKeysOutsideThePair() {
    val seen = mutableListOf<Pair<Float?, Float?>>()
    val four = ConfigurableAnimator((0..3).map { Animator.Key(it.toFloat(), it.toFloat()) }, 1) {
        f: Float, a: Float, _: Float, before: Animator.Key<Float>?, after: Animator.Key<Float>? ->
      seen += before?.time to after?.time
      a + f
    }
    assertEquals(1.5f, four.frame(1.5f), 0f)
    four.frame(0.5f)
    four.frame(2.5f)
    // At 1.5 the pair is keys 1 and 2 with 0 and 3 beside it; at either end the missing side is
    // null.
    assertEquals(listOf(0f to 3f, null to 2f, 1f to null), seen)
  }
}
