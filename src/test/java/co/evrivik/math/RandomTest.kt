/*
 * Checks how RandomTransformWithRare splits the unit input, and which RandomValue shape and
 * distribution RandomValue.create picks from the arguments it is given.
 */
package co.evrivik.math

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class RandomTest {
  @Test
  fun transformWithRareSplitsAtRareShare() {
    val rare = RandomTransformWithRare(0.2f, RandomTransform { it * 10f })
    // The expected values fit this: 0.1 lies below the rare share and gives 0.1 / 0.2 = 0.5
    // untransformed, while 0.6 rescales to (0.6 − 0.2) / 0.8 = 0.5 and times ten gives 5.
    assertEquals(0.5f, rare(0.1f), 1e-6f)
    assertEquals(5f, rare(0.6f), 1e-5f)
    // With no rare share the transform applies to the input as it is.
    assertEquals(3f, RandomTransformWithRare(0f, RandomTransform { it * 10f })(0.3f), 1e-6f)
  }

  @Test
  fun createPicksTheShapeByItsArguments() {
    // Two bounds and no kurtosis give a symmetric interval with a uniform distribution, even with
    // a mode, and the seed comes back as a Long.
    val uniform = RandomValue.create(lowerBound = -2f, upperBound = 3f, mode = 1f, seed = 5) as RandomValue.Interval.Symmetric
    assertEquals(-2f, uniform.lowerBound, 0f)
    assertEquals(3f, uniform.upperBound, 0f)
    assertEquals(5L, uniform.seed)
    assertTrue(uniform.distribution is RandomDistributionUniform)

    val poly = RandomValue.create(-2f, 3f, kurtosis = 4f, rareShare = 0.3f).distribution as RandomDistributionPoly
    assertEquals(4f, poly.kurtosis, 0f)
    assertEquals(0.3f, poly.rareShare, 0f)

    // A mode with kurtosis gives an asymmetric interval, and modeIsMedian reaches the poly
    // distribution.
    val asymmetric = RandomValue.create(-2f, 3f, mode = 1f, kurtosis = 4f, modeIsMedian = true) as RandomValue.Interval.Asymmetric
    assertEquals(1f, asymmetric.mode, 0f)
    assertTrue((asymmetric.distribution as RandomDistributionPoly).useAsMedianDistribution)

    // With one bound or none the value is normalized; a mode with kurtosis then gives
    // NormalizedAsymmetric.
    val oneBound = RandomValue.create(lowerBound = 0f, mode = 1f, seed = 9)
    assertTrue(oneBound is RandomValue.Normalized && oneBound.distribution is RandomDistributionUniform && oneBound.seed == 9L)
    assertTrue(RandomValue.create(kurtosis = 4f).distribution is RandomDistributionPoly)
    assertTrue(RandomValue.create(kurtosis = 4f) is RandomValue.Normalized)
    assertEquals(1f, (RandomValue.create(mode = 1f, kurtosis = 4f) as RandomValue.NormalizedAsymmetric).mode, 0f)
  }
}
