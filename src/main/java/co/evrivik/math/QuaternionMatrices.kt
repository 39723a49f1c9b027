/*
 * Conversions between unit quaternions and rotation matrices: toMat3 and toMat4 give the matrix
 * that rotates column vectors as the quaternion does, in the layout asked for, and quaternion
 * reads one back from a Mat4's upper-left 3x3 block.
 */
package co.evrivik.math

import kotlin.math.sqrt

/**
 * Marks Vector's element-wise product where a Hamilton product might be expected.
 */
@MustBeDocumented
annotation class ElementWiseQuaternionMultiplication

private fun rows(q: Quaternion): Array<Vec3> {
    val i = q.i
    val j = q.j
    val k = q.k
    val r = q.r
    return arrayOf(
        Vec3(1 - 2 * (j * j + k * k), 2 * (i * j - k * r), 2 * (i * k + j * r)),
        Vec3(2 * (i * j + k * r), 1 - 2 * (i * i + k * k), 2 * (j * k - i * r)),
        Vec3(2 * (i * k - j * r), 2 * (j * k + i * r), 1 - 2 * (i * i + j * j))
    )
}

fun toMat3(q: Quaternion, layout: MatrixLayout): Mat3 {
    val (x, y, z) = rows(q)
    return Mat3(x, y, z, layout)
}

fun toMat4(q: Quaternion, layout: MatrixLayout): Mat4 {
    val (x, y, z) = rows(q)
    return Mat4(Vec4(x.x, x.y, x.z, 0f), Vec4(y.x, y.y, y.z, 0f), Vec4(z.x, z.y, z.z, 0f), Vec4.wAxis, layout)
}

/**
 * Takes the largest of r, i, j, k from the diagonal first, so its square root is never near zero.
 */
fun quaternion(mat: Mat4): Quaternion {
    fun m(i: Int, j: Int) = mat.elements[mat.layout(i, j, 4)]
    val trace = m(0, 0) + m(1, 1) + m(2, 2)

    return when {
        trace > 0f -> {
            val s = sqrt(trace + 1f) * 2f
            Quaternion(0.25f * s, (m(2, 1) - m(1, 2)) / s, (m(0, 2) - m(2, 0)) / s, (m(1, 0) - m(0, 1)) / s)
        }

        m(0, 0) > m(1, 1) && m(0, 0) > m(2, 2) -> {
            val s = sqrt(1f + m(0, 0) - m(1, 1) - m(2, 2)) * 2f
            Quaternion((m(2, 1) - m(1, 2)) / s, 0.25f * s, (m(0, 1) + m(1, 0)) / s, (m(0, 2) + m(2, 0)) / s)
        }

        m(1, 1) > m(2, 2) -> {
            val s = sqrt(1f + m(1, 1) - m(0, 0) - m(2, 2)) * 2f
            Quaternion((m(0, 2) - m(2, 0)) / s, (m(0, 1) + m(1, 0)) / s, 0.25f * s, (m(1, 2) + m(2, 1)) / s)
        }

        else -> {
            val s = sqrt(1f + m(2, 2) - m(0, 0) - m(1, 1)) * 2f
            Quaternion((m(1, 0) - m(0, 1)) / s, (m(0, 2) + m(2, 0)) / s, (m(1, 2) + m(2, 1)) / s, 0.25f * s)
        }
    }
}
