/*
 * Checks Mat2's inverse, its widening into 3×3 and 4×4 matrices, its product with a vector and its
 * copies with one vector replaced.
 */
package co.evrivik.math

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertNull
import org.junit.Test

class Mat2Test {
  private val m = Mat2(Vec2(1f, 2f), Vec2(3f, 4f))

  @Test
  fun invertsWidensAndMultiplies() {
    // The determinant is 1·4 − 2·3 = −2, so the inverse is [4, −2; −3, 1] / −2.
    val inverse = m.inverse()!!
    assertArrayEquals(numArrayOf(-2f, 1f), inverse.x.elements, 1e-6f)
    assertArrayEquals(numArrayOf(1.5f, -0.5f), inverse.y.elements, 1e-6f)
    // Determinant 1·4 − 2·2 = 0 gives null.
    assertNull(Mat2(Vec2(1f, 2f), Vec2(2f, 4f)).inverse())

    // The 2×2 fills the top-left corner and the rest is identity.
    assertArrayEquals(Mat3(Vec3(1f, 2f, 0f), Vec3(3f, 4f, 0f), Vec3.zAxis).elements, m.mat3.elements, 0f)
    assertArrayEquals(Mat4(Vec4(1f, 2f, 0f, 0f), Vec4(3f, 4f, 0f, 0f), Vec4(0f, 0f, 1f, 0f), Vec4(0f, 0f, 0f, 1f)).elements,
      m.mat4.elements, 0f)
    // x and y act as rows here: 1·1 + 2·2 = 5 and 3·1 + 4·2 = 11.
    assertArrayEquals(numArrayOf(5f, 11f), m.mul(Vec2(1f, 2f)).elements, 0f)

    val x = m.withX(Vec2(5f, 6f))
    val y = m.withY(Vec2(7f, 8f))
    assertArrayEquals(numArrayOf(5f, 6f, 3f, 4f), x.x.elements + x.y.elements, 0f)
    assertArrayEquals(numArrayOf(1f, 2f, 7f, 8f), y.x.elements + y.y.elements, 0f)
  }
}
