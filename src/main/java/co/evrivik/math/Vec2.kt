/*
 * A two-element vector; xyz widens it with z = 0.
 */
package co.evrivik.math

class Vec2(elements: FloatArray) : Vector<Vec2>(*elements) {

  constructor(x: Float, y: Float) : this(numArrayOf(x, y))

  override fun factory(elements: FloatArray): Vec2 {
    return Vec2(elements)
  }

  val xyz: Vec3
    get() = Vec3(elements[0], elements[1], 0f)
}
