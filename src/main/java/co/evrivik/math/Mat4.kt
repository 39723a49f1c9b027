/*
 * A 4x4 float matrix built from its rows x, y, z and w, stored in the given layout.
 */
package co.evrivik.math

class Mat4(elements: FloatArray, layout: MatrixLayout = MatrixLayout.default) : Matrix<Mat4>(elements, 4, layout) {

  constructor(x: Vec4, y: Vec4, z: Vec4, w: Vec4, layout: MatrixLayout = MatrixLayout.default) : this(FloatArray(16).apply {
    for (i in 0..3) {
      this[layout(0, i, 4)] = x.elements[i]
      this[layout(1, i, 4)] = y.elements[i]
      this[layout(2, i, 4)] = z.elements[i]
      this[layout(3, i, 4)] = w.elements[i]
    }
  }, layout)

  override fun factory(elements: FloatArray, order: Int, layout: MatrixLayout): Mat4 {
    return Mat4(elements, layout)
  }
}
