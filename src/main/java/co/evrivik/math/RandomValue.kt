/*
 * Describes a random value: the shape it is drawn in (normalized, or within an interval, each
 * symmetric or around a mode), the distribution it follows and an optional seed. The companion
 * carries the factories of Random.kt.
 */
package co.evrivik.math

sealed class RandomValue(val distribution: RandomDistribution, val seed: Long?) {

    companion object

    class Normalized(distribution: RandomDistribution, seed: Long?) : RandomValue(distribution, seed)

    class NormalizedAsymmetric(val mode: Float, distribution: RandomDistribution, seed: Long?) :
        RandomValue(distribution, seed)

    sealed class Interval(val lowerBound: Float, val upperBound: Float, distribution: RandomDistribution, seed: Long?) :
        RandomValue(distribution, seed) {

        class Symmetric(lowerBound: Float, upperBound: Float, distribution: RandomDistribution, seed: Long?) :
            Interval(lowerBound, upperBound, distribution, seed)

        class Asymmetric(
            lowerBound: Float,
            upperBound: Float,
            val mode: Float,
            distribution: RandomDistribution,
            seed: Long?
        ) : Interval(lowerBound, upperBound, distribution, seed)
    }
}
