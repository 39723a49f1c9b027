/*
 * Base of the square float matrices (Mat2, Mat3, Mat4): order × order elements placed by layout.
 * mul gives the matrix product in this matrix's layout, reading each operand through its own
 * layout; inverse is Gauss-Jordan elimination, null for a singular matrix.
 */
package co.evrivik.math

import kotlin.math.abs

abstract class Matrix<T : Matrix<T>>(val elements: FloatArray, val order: Int, val layout: MatrixLayout) {

  abstract fun factory(elements: FloatArray, order: Int, layout: MatrixLayout): T

  fun mul(rhs: T): T {
    return factory(FloatArray(order * order).apply {
      for (i in 0 until order) for (j in 0 until order) {
        this[layout(i, j, order)] = (0 until order).fold(0f) { sum, k ->
          sum + elements[layout(i, k, order)] * rhs.elements[rhs.layout(k, j, order)]
        }
      }
    }, order, layout)
  }

  open fun inverse(): T? {
    val a = Array(order) { i -> FloatArray(order) { j -> elements[layout(i, j, order)] } }
    val inv = Array(order) { i -> FloatArray(order) { j -> if (i == j) 1f else 0f } }
    for (c in 0 until order) {
      val p = (c until order).maxBy { abs(a[it][c]) }
      if (a[p][c] == 0f) {
        return null
      }
      a[c] = a[p].also { a[p] = a[c] }
      inv[c] = inv[p].also { inv[p] = inv[c] }
      val d = a[c][c]
      for (j in 0 until order) {
        a[c][j] /= d
        inv[c][j] /= d
      }
      for (r in 0 until order) if (r != c) {
        val f = a[r][c]
        for (j in 0 until order) {
          a[r][j] -= f * a[c][j]
          inv[r][j] -= f * inv[c][j]
        }
      }
    }
    return factory(FloatArray(order * order).apply {
      for (i in 0 until order) for (j in 0 until order) this[layout(i, j, order)] = inv[i][j]
    }, order, layout)
  }
}

/** The elements of the square matrix whose rows are the given vectors, placed by layout. */
internal fun rowsToElements(layout: MatrixLayout, vararg rows: Vector<*>): FloatArray {
  val order = rows.size
  return FloatArray(order * order).apply {
    for (i in 0 until order) for (j in 0 until order) this[layout(i, j, order)] = rows[i].elements[j]
  }
}
