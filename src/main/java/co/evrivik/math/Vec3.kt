/*
 * A three-element vector with x, y, z and the cross product; the companion holds the X and Z unit
 * axes.
 */
package co.evrivik.math

class Vec3(elements: FloatArray) : Vector<Vec3>(*elements) {

  constructor(x: Float, y: Float, z: Float) : this(numArrayOf(x, y, z))

  override fun factory(elements: FloatArray): Vec3 {
    return Vec3(elements)
  }

  val x: Float
    get() = elements[0]

  val y: Float
    get() = elements[1]

  val z: Float
    get() = elements[2]

  fun cross(rhs: Vec3): Vec3 {
    return Vec3(y * rhs.z - z * rhs.y, z * rhs.x - x * rhs.z, x * rhs.y - y * rhs.x)
  }

  companion object {
    val XAxis = Vec3(1f, 0f, 0f)
    val zAxis = Vec3(0f, 0f, 1f)
  }
}
