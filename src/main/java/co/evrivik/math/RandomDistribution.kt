/*
 * The distributions a RandomValue follows: uniform, or polynomial with a kurtosis, a share of rare
 * values, and whether the mode is taken as the median.
 */
package co.evrivik.math

sealed interface RandomDistribution

class RandomDistributionUniform : RandomDistribution

class RandomDistributionPoly(
    val kurtosis: Float,
    val rareShare: Float,
    val useAsMedianDistribution: Boolean = false
) : RandomDistribution
