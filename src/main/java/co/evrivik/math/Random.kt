/*
 * Provides factory extensions on RandomValue.Companion that pair a value shape with a
 * distribution: normalized builds Normalized or NormalizedAsymmetric values, zeroed fixes the
 * interval at −1 to 1, and interval takes explicit bounds. Each family has a uniform overload, a
 * RandomDistributionPoly overload driven by kurtosis and rareShare, and an asymmetric overload
 * that adds mode and modeIsMedian, the latter forwarded as useAsMedianDistribution. The optional
 * seed passes through unchanged to every constructor. create picks among the interval and
 * normalized overloads purely by which of its nullable arguments are set.
 */
package co.evrivik.math

/**
 * Creates a [RandomValue.Normalized] instance with
 * uniform distribution.
 */
fun RandomValue.Companion.normalized(seed: Long? = null): RandomValue.Normalized =
    RandomValue.Normalized(RandomDistributionUniform(), seed)

/**
 * Creates a [RandomValue.Normalized] instance with
 * [RandomDistributionPoly] with
 * given [kurtosis] and [rareShare].
 */
fun RandomValue.Companion.normalized(kurtosis: Float, rareShare: Float = 0.1f, seed: Long? = null): RandomValue.Normalized =
    RandomValue.Normalized(RandomDistributionPoly(kurtosis = kurtosis, rareShare = rareShare), seed)

/**
 * Creates a [RandomValue.NormalizedAsymmetric] instance with
 * [mode] value (most possible one)
 * and [RandomDistributionPoly] with given [kurtosis] and [rareShare].
 */
fun RandomValue.Companion.normalized(
    mode:          Float,
    kurtosis:      Float,
    rareShare:     Float   = 0.1f,
    modeIsMedian:  Boolean = false,
    seed:          Long? = null
): RandomValue.NormalizedAsymmetric =
    RandomValue.NormalizedAsymmetric(
        mode,
        RandomDistributionPoly(kurtosis = kurtosis, rareShare = rareShare, useAsMedianDistribution = modeIsMedian),
        seed
    )

/**
 * Creates a [RandomValue.Interval.Symmetric] instance with
 * [-1f, 1f] zeroed range and uniform distribution.
 */
fun RandomValue.Companion.zeroed(seed: Long? = null): RandomValue.Interval.Symmetric =
    RandomValue.Interval.Symmetric(-1f, 1f, RandomDistributionUniform(), seed)


/**
 * Creates a [RandomValue.Interval.Symmetric] instance with
 * [-1f, 1f] zeroed range and [RandomDistributionPoly] with
 * given [kurtosis] and [rareShare].
 */
fun RandomValue.Companion.zeroed(kurtosis: Float, rareShare: Float = 0.1f, seed: Long? = null): RandomValue.Interval.Symmetric =
    RandomValue.Interval.Symmetric(-1f, 1f, RandomDistributionPoly(kurtosis = kurtosis, rareShare = rareShare), seed)

/**
 * Creates a [RandomValue.Interval.Asymmetric] instance with
 * [-1f, 1f] zeroed range, [mode] value (most possible one)
 * and [RandomDistributionPoly] with given [kurtosis] and [rareShare].
 */
fun RandomValue.Companion.zeroed(
    mode:          Float,
    kurtosis:      Float,
    rareShare:     Float = 0.1f,
    modeIsMedian:  Boolean = false,
    seed: Long? = null
): RandomValue.Interval.Asymmetric =
    RandomValue.Interval.Asymmetric(
        -1f,
        1f,
        mode,
        RandomDistributionPoly(kurtosis = kurtosis, rareShare = rareShare, useAsMedianDistribution = modeIsMedian),
        seed
    )

/**
 * Creates a [RandomValue.Interval] instance with
 * [lowerBound] and [upperBound] range and uniform distribution.
 */
fun RandomValue.Companion.interval(
    lowerBound: Float,
    upperBound: Float,
    seed: Long? = null
): RandomValue.Interval.Symmetric =
    RandomValue.Interval.Symmetric(lowerBound, upperBound, RandomDistributionUniform(), seed)

/**
 * Creates a [RandomValue.Interval] instance with
 * [lowerBound] and [upperBound] range and [RandomDistributionPoly] with given [kurtosis] and [rareShare].
 */
fun RandomValue.Companion.interval(
    lowerBound: Float,
    upperBound: Float,
    kurtosis:   Float,
    rareShare:  Float = 0.1f,
    seed: Long? = null
): RandomValue.Interval.Symmetric =
    RandomValue.Interval.Symmetric(
        lowerBound,
        upperBound,
        RandomDistributionPoly(kurtosis = kurtosis, rareShare = rareShare),
        seed
    )

/**
 * Creates a [RandomValue.Interval.Asymmetric] instance with
 * [lowerBound] and [upperBound] range, [mode] value (most possible one)
 * and [RandomDistributionPoly] with given [kurtosis] and [rareShare].
 */
fun RandomValue.Companion.interval(
    lowerBound:    Float,
    upperBound:    Float,
    mode:          Float,
    kurtosis:      Float,
    rareShare:     Float = 0.1f,
    modeIsMedian:  Boolean = false,
    seed: Long? = null
): RandomValue.Interval.Asymmetric =
    RandomValue.Interval.Asymmetric(
        lowerBound,
        upperBound,
        mode,
        RandomDistributionPoly(kurtosis = kurtosis, rareShare = rareShare, useAsMedianDistribution = modeIsMedian),
        seed
    )

/**
 * Creates a [RandomValue] instance using given [lowerBound],
 * [upperBound], [mode], [kurtosis], [rareShare], and [modeIsMedian].
 * If both [lowerBound] and [upperBound] are given then
 * returns either a [RandomValue.Interval.Symmetric] or a [RandomValue.Interval.Asymmetric].
 * Otherwise returns a [RandomValue.Normalized] or a
 * [RandomValue.NormalizedAsymmetric].
 */
fun RandomValue.Companion.create(
    lowerBound: Float? = null,
    upperBound: Float? = null,
    mode:          Float? = null,
    kurtosis:      Float? = null,
    rareShare:     Float = 0.1f,
    modeIsMedian:  Boolean = false,
    seed: Long? = null
): RandomValue {

    // The interval path needs both bounds; with only one given, the call drops to the normalized
    // branch and that bound is discarded, so create(lowerBound = 0f) yields a uniform Normalized
    // value.
    return if (lowerBound != null && upperBound != null) {
        // Kurtosis alone selects the polynomial distribution; without it, mode, rareShare and
        // modeIsMedian have no effect and a uniform interval is built.
        if (kurtosis != null) {
            // A mode only matters alongside kurtosis, and makes the result an Interval.Asymmetric.
            if (mode != null) {
                 interval(
                    lowerBound   = lowerBound,
                    upperBound   = upperBound,
                    mode         = mode,
                    kurtosis     = kurtosis,
                    rareShare    = rareShare,
                    modeIsMedian = modeIsMedian,
                    seed         = seed
                )

            } else {
                // rareShare still reaches the distribution here, but modeIsMedian is not passed
                // on.
                interval(
                    lowerBound = lowerBound,
                    upperBound = upperBound,
                    kurtosis   = kurtosis,
                    rareShare  = rareShare,
                    seed       = seed
                )
            }
        } else {
            // Positional arguments match the uniform overload (lowerBound, upperBound, seed), so
            // only the bounds and seed are used.
            interval(lowerBound, upperBound, seed)
        }
    } else {
        // Same kurtosis-then-mode test as the bounded branch, choosing among the normalized
        // overloads.
        if (kurtosis != null) {
            if (mode != null) {
                // The named mode argument selects the asymmetric overload, returning
                // NormalizedAsymmetric.
                normalized(
                    mode         = mode,
                    kurtosis     = kurtosis,
                    rareShare    = rareShare,
                    modeIsMedian = modeIsMedian,
                    seed         = seed
                )

            } else {
                // Named arguments keep this on the kurtosis overload, so the result is a symmetric
                // Normalized value.
                normalized(
                    kurtosis = kurtosis,
                    rareShare = rareShare,
                    seed = seed
                )
            }
        } else {
            // Only seed is passed, which resolves to the uniform normalized(seed) overload.
            normalized(seed)
        }
    }
}
