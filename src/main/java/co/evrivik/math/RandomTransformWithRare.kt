/*
 * Splits a unit input: below rareShare it returns x/rareShare, otherwise (x − rareShare)/(1 −
 * rareShare) feeds otherDistribution.
 */
package co.evrivik.math

class RandomTransformWithRare(val rareShare: Float, val otherDistribution: RandomTransform) : RandomTransform {

    override fun invoke(x: Float): Float =
        if (rareShare > 0f && x < rareShare) {
            x / rareShare

        } else {
            otherDistribution((x -  rareShare) / (1f - rareShare))
        }
}
