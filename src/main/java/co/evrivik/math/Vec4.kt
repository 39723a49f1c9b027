/*
 * A four-element vector, built from four floats or from a Vec2 and two more; the companion holds
 * the W unit axis.
 */
package co.evrivik.math

class Vec4(elements: FloatArray) : Vector<Vec4>(*elements) {

  constructor(xy: Vec2, z: Float, w: Float) : this(numArrayOf(xy.elements[0], xy.elements[1], z, w))

  constructor(x: Float, y: Float, z: Float, w: Float) : this(numArrayOf(x, y, z, w))

  override fun factory(elements: FloatArray): Vec4 {
    return Vec4(elements)
  }

  companion object {
    val wAxis = Vec4(0f, 0f, 0f, 1f)
  }
}
