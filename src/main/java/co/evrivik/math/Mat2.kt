/*
 * Represents a 2x2 float matrix whose element order is set by a MatrixLayout, with x and y as its
 * two vectors read through layout(i, j, 2). Every change builds a new matrix. It widens itself to
 * Mat3 or Mat4 by padding and inverts with the closed-form 2x2 formula.
 */
package co.evrivik.math

class Mat2(elements: FloatArray, layout: MatrixLayout = MatrixLayout.default) : Matrix<Mat2>(elements, 2, layout) {

  constructor(layout: MatrixLayout = MatrixLayout.default) : this(numArrayOf(0f), layout)

  override fun factory(elements: FloatArray, order: Int, layout: MatrixLayout): Mat2 {
    return Mat2(elements, layout)
  }

  constructor(x: Vec2, y: Vec2, layout: MatrixLayout = MatrixLayout.default) : this(FloatArray(4).apply {
    for (i in 0..1) {
      this[layout(0, i, 2)] = x.elements[i]
      this[layout(1, i, 2)] = y.elements[i]
    }
  }, layout)

  val x: Vec2
    get() = Vec2(elements[layout(0, 0, 2)], elements[layout(0, 1, 2)])

  val y: Vec2
    get() = Vec2(elements[layout(1, 0, 2)], elements[layout(1, 1, 2)])

  fun withX(x: Vec2): Mat2 {
    return Mat2(x, y, layout)
  }

  fun withY(y: Vec2): Mat2 {
    return Mat2(x, y, layout)
  }

  fun withZ(z: Vec3): Mat3 {
    return Mat3(x.xyz, y.xyz, z, layout)
  }

  val mat3: Mat3
    get() = Mat3(x.xyz, y.xyz, Vec3.zAxis, layout)

  val mat4: Mat4
    get() = Mat4(Vec4(x, 0f, 0f), Vec4(y, 0f, 0f), Vec4(0f, 0f, 1f, 0f), Vec4.wAxis, layout)

  /**
   * Returns null for a singular matrix. Otherwise it swaps the diagonal, negates the off-diagonal
   * and scales by 1/det; for example, diagonal 2 and 4 gives det 8 and diagonal 0.5 and 0.25.
   */
  override fun inverse(): Mat2? {
    val det = elements[layout(0, 0, 2)] * elements[layout(1, 1, 2)] - elements[layout(0, 1, 2)] * elements[layout(1, 0, 2)]
    if (det == 0f) {
      return null
    }

    val invDet = 1 / det
    return Mat2(FloatArray(4).apply {
      this[layout(0, 0, 2)] = invDet * elements[layout(1, 1, 2)]
      this[layout(0, 1, 2)] = -invDet * elements[layout(0, 1, 2)]
      this[layout(1, 0, 2)] = -invDet * elements[layout(1, 0, 2)]
      this[layout(1, 1, 2)] = invDet * elements[layout(0, 0, 2)]
    }, layout)
  }

  fun mul(rhs: Vec2): Vec2 {
    return Vector.matMulVec(this, rhs) as Vec2
  }

  val mat2: Mat2
    get() = this

  companion object
}
