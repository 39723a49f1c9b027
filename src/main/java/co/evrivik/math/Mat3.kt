/*
 * A 3x3 float matrix built from its rows x, y and z, stored in the given layout.
 */
package co.evrivik.math

class Mat3(elements: FloatArray, layout: MatrixLayout = MatrixLayout.default) : Matrix<Mat3>(elements, 3, layout) {

  constructor(x: Vec3, y: Vec3, z: Vec3, layout: MatrixLayout = MatrixLayout.default) : this(FloatArray(9).apply {
    for (i in 0..2) {
      this[layout(0, i, 3)] = x.elements[i]
      this[layout(1, i, 3)] = y.elements[i]
      this[layout(2, i, 3)] = z.elements[i]
    }
  }, layout)

  override fun factory(elements: FloatArray, order: Int, layout: MatrixLayout): Mat3 {
    return Mat3(elements, layout)
  }
}
