/*
 * A 4x4 float matrix built from its rows x, y, z and w, stored in the given layout.
 */
package co.evrivik.math

class Mat4(elements: FloatArray, layout: MatrixLayout = MatrixLayout.default) : Matrix<Mat4>(elements, 4, layout) {

  constructor(x: Vec4, y: Vec4, z: Vec4, w: Vec4, layout: MatrixLayout = MatrixLayout.default) : this(rowsToElements(layout, x, y, z, w), layout)

  override fun factory(elements: FloatArray, order: Int, layout: MatrixLayout): Mat4 {
    return Mat4(elements, layout)
  }
}
