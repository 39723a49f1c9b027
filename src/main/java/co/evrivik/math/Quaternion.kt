/*
 * Models a quaternion stored as i, j, k, r (x, y, z, w): the scalar sits last, yet every scalar
 * constructor takes it first and reorders it. Companion builders turn axis-angle pairs, Euler
 * angles and matrices into quaternions. Instance methods compose them with the Hamilton product,
 * rotate vectors, invert, and take log and exp. Log and exp feed quadrangle, whose control points
 * spline blends through nested slerp calls, and factory lets inherited Vector arithmetic return
 * Quaternion.
 */
package co.evrivik.math

import co.evrivik.functional.flazy
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.acos
import kotlin.math.asin
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.exp
import kotlin.math.ln
import kotlin.math.sin
import kotlin.math.sqrt

class Quaternion(elements: FloatArray) : Vector<Quaternion>(* elements) {

    companion object {

        val identity = Quaternion()

        fun fromMatrix(mat: Mat4): Quaternion = quaternion(mat)

        /**
         * The axis is scaled by sin(angle/2) and not normalized, so only a unit axis gives a unit
         * quaternion; PI about (0, 0, 1) gives r ≈ 0, k = 1.
         */
        fun fromRotation(angle: Float, x: Float, y: Float, z: Float): Quaternion {
            val sina = sin(angle / 2.0)

            return Quaternion(
                cos(angle / 2.0).toFloat(),
                x * sina.toFloat(),
                y * sina.toFloat(),
                z * sina.toFloat()
            )
        }

        fun fromRotation(angle: Float, vec: Vec3): Quaternion = fromRotation(angle, vec.x, vec.y, vec.z)

        fun fromEuler(x: Float, y: Float, z: Float): Quaternion {
            val cr = cos(x / 2.0).toFloat()
            val sr = sin(x / 2.0).toFloat()
            val cp = cos(y / 2.0).toFloat()
            val sp = sin(y / 2.0).toFloat()
            val cy = cos(z / 2.0).toFloat()
            val sy = sin(z / 2.0).toFloat()

            return Quaternion(
                cr * cp * cy + sr * sp * sy,
                sr * cp * cy - cr * sp * sy,
                cr * sp * cy + sr * cp * sy,
                cr * cp * sy - sr * sp * cy
            )
        }

        fun fromEuler(vec: Vec3): Quaternion = fromEuler(vec.x, vec.y, vec.z)
    }

    constructor(r: Double, i: Double, j: Double, k: Double) : this(numArrayOf(i, j, k, r))

    constructor(r: Float, i: Float, j: Float, k: Float) : this(numArrayOf(i, j, k, r))

    constructor(vec: Vec4) : this(vec.elements)

    constructor() : this(numArrayOf(0f, 0f, 0f, 1f))

    override fun factory(elements: FloatArray): Quaternion = Quaternion(elements)

    val r get() = elements[3]
    val i get() = elements[0]
    val j get() = elements[1]
    val k get() = elements[2]
    val ijk get() = Vec3(i, j, k)
    val xyzw get() = Vec4(elements)


    fun withR(r: Float) = Quaternion(r, i, j, k)
    fun withI(i: Float) = Quaternion(r, i, j, k)
    fun withJ(j: Float) = Quaternion(r, i, j, k)
    fun withK(k: Float) = Quaternion(r, i, j, k)


    /**
     * Hamilton product this·rhs, written in storage order; i times j yields k, while j times i
     * yields -k.
     */
    fun mul(rhs: Quaternion) = factory(
        numArrayOf(
            r * rhs.i + i * rhs.r + j * rhs.k - k * rhs.j,
            r * rhs.j - i * rhs.k + j * rhs.r + k * rhs.i,
            r * rhs.k + i * rhs.j - j * rhs.i + k * rhs.r,
            r * rhs.r - i * rhs.i - j * rhs.j - k * rhs.k
        )
    )

    /**
     * Picks the cached matrix whose layout matches rhs, so both operands of the product share a
     * layout.
     */
    fun mul(rhs: Mat3): Mat3 = when (rhs.layout) {
        MatrixLayout.RowMajor -> mat3RowMajor.mul(rhs)
        MatrixLayout.ColumnMajor -> mat3ColumnMajor.mul(rhs)
    }

    fun mul(rhs: Mat4): Mat4 = when (rhs.layout) {
        MatrixLayout.RowMajor -> mat4RowMajor.mul(rhs)
        MatrixLayout.ColumnMajor -> mat4ColumnMajor.mul(rhs)
    }

    /**
     * Component-wise product from Vector; composing rotations goes through mul instead.
     */
    @ElementWiseQuaternionMultiplication
    override fun times(rhs: Quaternion): Quaternion = super.times(rhs)

    val mat3RowMajor: Mat3 by flazy { toMat3(this, MatrixLayout.RowMajor) }
    val mat3ColumnMajor: Mat3 by flazy { toMat3(this, MatrixLayout.ColumnMajor) }
    val mat4RowMajor: Mat4 by flazy { toMat4(this, MatrixLayout.RowMajor) }
    val mat4ColumnMajor: Mat4 by flazy { toMat4(this, MatrixLayout.ColumnMajor) }

    /**
     * Rotates rhs by a unit quaternion via t = 2(ijk × v), then v + r·t + ijk × t; for 90° about z
     * (r = k ≈ 0.7071), (1, 0, 0) gives t = (0, 1.414, 0) and ends at (0, 1, 0).
     */
    infix fun mul(rhs: Vec3): Vec3 {
        val t = (2.0f * ijk).cross(rhs)
        return rhs + r * t + ijk.cross(t)
    }

    /**
     * Divides the conjugate by the squared norm, so non-unit inputs invert too; r = 2 alone gives
     * r = 0.5.
     */
    fun inverse(): Quaternion {
        val lengthSquared = r * r + i * i + j * j + k * k

        return when (lengthSquared) {
            // A zero quaternion has no inverse, so identity is returned rather than dividing by
            // zero.
            0.0f -> Quaternion()
            else -> factory(numArrayOf(-i / lengthSquared, -j / lengthSquared, -k / lengthSquared, r / lengthSquared))
        }
    }

    /**
     * With a nonzero vector part, the scalar becomes ln of the length and the vector is scaled by
     * atan2(|v|, r)/|v|; purely real inputs skip that division, and zero returns identity.
     */
    fun log(): Quaternion =
        when {
            i != 0f || j != 0f || k != 0f -> {
                val vectorLength = sqrt(i * i + j * j + k * k)
                val angle = atan2(vectorLength, r)
                val frac = angle / vectorLength

                Quaternion(ln(length()), frac * i, frac * j, frac * k)
            }

            r > 0f -> Quaternion(ln(r), 0f, 0f, 0f)
            r < 0f -> Quaternion(ln(-r), PI.toFloat(), 0f, 0f)
            else -> Quaternion()
        }

    /**
     * Gives e^r·(cos|v|, v·sin|v|/|v|); a zero vector part takes the else branch and avoids 0/0.
     */
    fun exp(): Quaternion =
        when {
            i != 0f || j != 0f || k != 0f -> {
                val vectorLength = sqrt(i * i + j * j + k * k)
                val er = exp(r)
                val frac = er * sin(vectorLength) / vectorLength

                Quaternion(er * cos(vectorLength), frac * i, frac * j, frac * k)
            }

            else -> Quaternion(exp(r), 0f, 0f, 0f)
        }

    /**
     * The angle 2·acos(r) assumes a unit quaternion; the axis is the normalized vector part.
     */
    fun toRotation(): Pair<Float, Vec3> {
        val angle = 2.0f * acos(r)
        val s = sqrt(i * i + j * j + k * k)

        return when {
            // Below 0.0001 the axis can't be normalized reliably, so the X axis is reported;
            // identity yields (0, XAxis).
            s < 0.0001 -> return angle to Vec3.XAxis
            else -> Pair(angle, Vec3(i / s, j / s, k / s))
        }
    }

    fun toEuler(): Vec3 {
        // roll (x-axis rotation)
        val sinr_cosp = 2 * (r * i + j * k)
        val cosr_cosp = 1 - 2 * (i * i + j * j)

        val roll = atan2(
            sinr_cosp,
            cosr_cosp
        )

        // pitch (y-axis rotation)
        val sinp = 2 * (r * j - k * i)
        val pitch = when {
            // Rounding can push sinp past ±1, outside asin's domain, so pitch is clamped to ±π/2.
            abs(sinp) >= 1 -> kotlin.math.sign(sinp) * (PI / 2).toFloat()
            else -> asin(sinp)
        }

        // yaw (z-axis rotation)
        val siny_cosp = 2 * (r * k + i * j)
        val cosy_cosp = 1 - 2 * (j * j + k * k)

        return Vec3(
            roll,
            pitch,
            atan2(
                siny_cosp,
                cosy_cosp
            )
        )
    }

    /**
     * Works on normalized copies, with zero-length inputs replaced by identity; t outside (0, 1)
     * returns an endpoint.
     */
    fun slerp(q: Quaternion, t: Float): Quaternion {
        val q0     = this.normalized() ?: Quaternion()
        val q1     = q.  normalized() ?: Quaternion()

        if (t <= 0.0f) return q0
        if (t >= 1.0f) return q1

        var cosom = q0.dot(q1)

        // A negative dot puts q1 on the far side; its negation names the same rotation and takes
        // the shorter arc.
        val q2 = if (cosom < 0) { cosom = -cosom;  -q1 } else q1

        // Identity to 90° about z at t = 0.5: cosom = 0.7071, omega = π/4, both scales ≈ 0.5412,
        // giving r ≈ 0.924, k ≈ 0.383, a 45° turn.
        return if (!(cosom > 0.9995)) {
            val omega     = acos(cosom)
            val invSinom  = 1f / sin(omega)
            val scale1    = sin((1f - t) * omega) * invSinom
            val scale2    = sin(t * omega) * invSinom

            return (scale1 * q0 + scale2 * q2).normalized() ?: Quaternion()

        } else { // quaternions are nearly parallel, so interpolate linearly
            // Here sin(omega) is nearly zero, so a normalized linear blend stands in for dividing
            // by it.
            return (q0 * (1.0f - t) + q2 * t).normalized() ?: q0
        }
    }

    /**
     * Control point: this times exp of minus a quarter of the summed logs of this⁻¹·q1 and
     * this⁻¹·q2.
     */
    private fun quadrangle(q1: Quaternion, q2: Quaternion): Quaternion {
        val q0 = this
        val inverse = q0.inverse()
        val q1inverseQ0 = inverse.mul(q1)
        val q2inverseQ0 = inverse.mul(q2)
        val sum = q1inverseQ0.log() + q2inverseQ0.log()

        return q0.mul((sum / -4f).exp())
    }

    /**
     * Blends slerp(this, q2, t) toward slerp(quad0, quad1, t) with weight 2t(1 − t), which is 0 at
     * both ends and 0.5 at t = 0.5, so the curve passes through this and q2; q1 and q3 only shape
     * the control points.
     */
    fun spline(q1: Quaternion, q2: Quaternion, q3: Quaternion, t: Float): Quaternion {
        val quad0 = quadrangle(q1, q2)
        val quad1 = q2.quadrangle(q1 = this, q2 = q3)

        return slerp(q2, t)
            .slerp(quad0.slerp(quad1, t), 2f * t * (1f - t))
    }

    override fun toString(): String {
        return "Quaternion($r, $i, $j, $k)"
    }
}
