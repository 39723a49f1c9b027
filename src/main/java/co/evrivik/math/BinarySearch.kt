/*
 * Binary search in a list sorted so that predicate holds for a leading run of elements and for no
 * element after it.
 */
package co.evrivik.math

/**
 * The last index whose element satisfies predicate, or -1 when none does.
 */
fun <T> List<T>.binarySearchInterval(predicate: (T) -> Boolean): Int {
  var low = 0
  var high = size - 1
  var result = -1
  while (low <= high) {
    val mid = (low + high) ushr 1
    if (predicate(this[mid])) {
      result = mid
      low = mid + 1
    } else {
      high = mid - 1
    }
  }
  return result
}
