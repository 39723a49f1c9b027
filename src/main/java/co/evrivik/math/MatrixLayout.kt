/*
 * Where element (row i, column j) of an order-n square matrix sits in its FloatArray: row by row
 * or column by column. The default is column-major, as OpenGL takes matrices.
 */
package co.evrivik.math

enum class MatrixLayout {
  RowMajor,
  ColumnMajor;

  operator fun invoke(i: Int, j: Int, order: Int): Int = when (this) {
    RowMajor -> i * order + j
    ColumnMajor -> j * order + i
  }

  companion object {
    val default = ColumnMajor
  }
}
