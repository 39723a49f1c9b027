/*
 * A 3x3 float matrix built from its rows x, y and z, stored in the given layout.
 */
package co.evrivik.math

class Mat3(elements: FloatArray, layout: MatrixLayout = MatrixLayout.default) : Matrix<Mat3>(elements, 3, layout) {

  constructor(x: Vec3, y: Vec3, z: Vec3, layout: MatrixLayout = MatrixLayout.default) : this(rowsToElements(layout, x, y, z), layout)

  override fun factory(elements: FloatArray, order: Int, layout: MatrixLayout): Mat3 {
    return Mat3(elements, layout)
  }
}
