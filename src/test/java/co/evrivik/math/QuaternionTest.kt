/*
 * Checks Quaternion's construction from axis and angle, Euler angles and matrices, its Hamilton
 * product, inverse, log and exp, slerp and spline, and its conversion to rotations and rotated
 * matrices in every MatrixLayout. Quaternions are compared element by element within 1e-4.
 */
package co.evrivik.math

import kotlin.math.PI
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test

class QuaternionTest {
  /**
   * A quarter turn about z, shared by several tests.
   */
  private val quarterZ = Quaternion.fromRotation((PI / 2).toFloat(), Vec3.zAxis)

  private fun assertNear(expected: Quaternion, actual: Quaternion) =
    assertArrayEquals(expected.elements, actual.elements, 1e-4f)

  @Test
  fun rotatesAndComposes() {
    // A half turn stores cos(π/2) = 0 in r and sin(π/2) = 1 times the axis in k.
    val half = Quaternion.fromRotation(PI.toFloat(), 0f, 0f, 1f)
    assertEquals(0f, half.r, 1e-6f)
    assertEquals(1f, half.k, 0f)
    assertArrayEquals(numArrayOf(0.1f, 0.2f, 0.3f), Quaternion.fromEuler(0.1f, 0.2f, 0.3f).toEuler().elements, 1e-5f)

    val i = Quaternion(0f, 1f, 0f, 0f)
    val j = Quaternion(0f, 0f, 1f, 0f)
    // i·j = k but j·i = −k, so the product does not commute.
    assertNear(Quaternion(0f, 0f, 0f, 1f), i.mul(j))
    assertNear(Quaternion(0f, 0f, 0f, -1f), j.mul(i))
    // A quarter turn about z takes the x axis to the y axis.
    assertArrayEquals(numArrayOf(0f, 1f, 0f), (quarterZ mul Vec3.XAxis).elements, 1e-5f)
  }

  @Test
  fun invertsAndTakesLogAndExp() {
    assertNear(Quaternion(0.5f, 0f, 0f, 0f), Quaternion(2f, 0f, 0f, 0f).inverse())
    // Inverting the zero quaternion gives the identity.
    assertNear(Quaternion(), Quaternion(0f, 0f, 0f, 0f).inverse())
    val q = Quaternion.fromEuler(0.4f, -0.3f, 1.2f)
    assertNear(Quaternion(), q.mul(q.inverse()))
    // log then exp returns the quaternion, for a unit one and for the non-unit real 2 alike.
    assertNear(q, q.log().exp())
    assertNear(Quaternion(2f, 0f, 0f, 0f), Quaternion(2f, 0f, 0f, 0f).log().exp())
  }

  @Test
  fun interpolates() {
    // Halfway to a 90° turn is a 45° turn: cos 22.5° ≈ 0.9239 and sin 22.5° ≈ 0.3827.
    assertNear(Quaternion(0.9239f, 0f, 0f, 0.3827f), Quaternion.identity.slerp(quarterZ, 0.5f))
    // t outside 0..1 is clamped to the nearer end.
    assertNear(Quaternion.identity, Quaternion.identity.slerp(quarterZ, -1f))
    assertNear(quarterZ, Quaternion.identity.slerp(quarterZ, 2f))
    val a = Quaternion.fromEuler(0.1f, 0.2f, 0.3f)
    val b = Quaternion.fromEuler(0.5f, -0.2f, 0.9f)
    val c = Quaternion.fromEuler(1f, 0.4f, -0.3f)
    val d = Quaternion.fromEuler(-0.2f, 0.1f, 0.7f)
    // The spline runs from the receiver at t = 0 to the second argument at t = 1; the first and
    // third arguments are the neighbours before and after.
    assertNear(a, a.spline(b, c, d, 0f))
    assertNear(c, a.spline(b, c, d, 1f))
  }

  @Test
  fun splineBlendsTowardSquadControlPoints() {
    fun z(deg: Double) = Quaternion.fromRotation(Math.toRadians(deg).toFloat(), Vec3.zAxis)
    // About one axis, 40° between 0° and 60° (then 90°) gets control points 45° and 57.5°, so
    // halfway the curve lies at 50.625°.
    assertNear(z(50.625), z(40.0).spline(z(0.0), z(60.0), z(90.0), 0.5f))
  }

  @Test
  fun convertsToRotationAndMatrices() {
    // With no rotation the angle is 0 and the axis falls back to x.
    val (angle, axis) = Quaternion.identity.toRotation()
    assertEquals(0f, angle, 0f)
    assertArrayEquals(Vec3.XAxis.elements, axis.elements, 0f)
    val (quarter, z) = quarterZ.toRotation()
    assertEquals((PI / 2).toFloat(), quarter, 1e-5f)
    assertArrayEquals(Vec3.zAxis.elements, z.elements, 1e-5f)

    // Rotating an identity matrix by the quarter turn keeps its layout and puts 1 at (1, 0) and −1
    // at (0, 1) as that layout indexes them; the 4×4 keeps 1 at (3, 3).
    for (layout in MatrixLayout.values()) {
      val m3 = quarterZ.mul(Mat3(Vec3.XAxis, Vec3(0f, 1f, 0f), Vec3.zAxis, layout))
      val m4 = quarterZ.mul(Mat4(Vec4(1f, 0f, 0f, 0f), Vec4(0f, 1f, 0f, 0f), Vec4(0f, 0f, 1f, 0f), Vec4.wAxis, layout))
      assertEquals(layout, m3.layout)
      assertEquals(1f, m3.elements[layout(1, 0, 3)], 1e-6f)
      assertEquals(-1f, m3.elements[layout(0, 1, 3)], 1e-6f)
      assertEquals(1f, m4.elements[layout(1, 0, 4)], 1e-6f)
      assertEquals(1f, m4.elements[layout(3, 3, 4)], 0f)
    }
    // each branch of quaternion(Mat4): small turn, and half turns about x, y and z
    val q = Quaternion.fromEuler(0.4f, -0.3f, 1.2f)
    // Round trip through a column-major 4×4 for a general rotation.
    assertNear(q, Quaternion.fromMatrix(q.mat4ColumnMajor))
    // Half turns about each axis are compared by absolute value, since q and −q give the same
    // rotation and the matrix does not fix the sign.
    for (half in listOf(Vec3.XAxis, Vec3(0f, 1f, 0f), Vec3.zAxis)) {
      val h = Quaternion.fromRotation(PI.toFloat(), half)
      assertArrayEquals(h.elements.map { kotlin.math.abs(it) }.toFloatArray(),
        Quaternion.fromMatrix(h.mat4RowMajor).elements.map { kotlin.math.abs(it) }.toFloatArray(), 1e-4f)
    }
  }
}
