/*
 * Holds an RGBA color as four floats, nominally in 0..1, on top of the generic Vector, whose
 * factory makes vector arithmetic return Col. Integer channels are divided by 255. Packed ints are
 * split by a channel map of byte positions, and toInt packs them back the same way. The with*
 * methods and clamp return new colors rather than changing this one.
 */
package co.evrivik.math

class Col(elements: FloatArray) : Vector<Col>(*elements) {

  constructor(r: Double, g: Double, b: Double, a: Double) : this(numArrayOf(r, g, b, a))

  constructor(r: Double, g: Double, b: Double) : this(numArrayOf(r, g, b, 1.0))

  constructor(r: Float, g: Float, b: Float, a: Float) : this(numArrayOf(r, g, b, a))

  constructor(r: Float, g: Float, b: Float) : this(numArrayOf(r, g, b, 1f))

  /**
   * Integer channels are taken as 0..255, so Col(255, 0, 0, 255) gives r = 1 and a = 1.
   */
  constructor(r: Int, g: Int, b: Int, a: Int) : this(numArrayOf(r / 255f, g / 255f, b / 255f, a / 255f))

  constructor(r: Int, g: Int, b: Int) : this(numArrayOf(r / 255f, g / 255f, b / 255f, 1f))

  constructor() : this(0f, 0f, 0f)

  override fun factory(elements: FloatArray): Col {
    return Col(elements)
  }

  // Unpacks a packed color; channelMap gives the byte index of each channel, negative for absent
  constructor(color: Int, channelMap: IntArray = RGB): this(numArrayOf(
      if (channelMap[0] >= 0) ((color shr (channelMap[0] * 8)) and 0xFF) / 255f else 0f,
      if (channelMap[1] >= 0) ((color shr (channelMap[1] * 8)) and 0xFF) / 255f else 0f,
      if (channelMap[2] >= 0) ((color shr (channelMap[2] * 8)) and 0xFF) / 255f else 0f,
      if (channelMap[3] >= 0) ((color shr (channelMap[3] * 8)) and 0xFF) / 255f else 1f))

  val r: Float
    get() = elements[0]

  val g: Float
    get() = elements[1]

  val b: Float
    get() = elements[2]

  val a: Float
    get() = elements[3]

  val rgb: Col
    get() = withA(1f)

  val xy: Vec2
    get() = Vec2(elements.copyOfRange(0, 2))

  val xyz: Vec3
    get() = Vec3(elements.copyOfRange(0, 3))

  val xyzw: Vec4
    get() = Vec4(elements)

  fun withR(r: Float): Col {
    return Col(r, g, b, a)
  }

  fun withG(g: Float): Col {
    return Col(r, g, b, a)
  }

  fun withB(b: Float): Col {
    return Col(r, g, b, a)
  }

  fun withA(a: Float): Col {
    return Col(r, g, b, a)
  }

  /**
   * Scales each channel by 255, truncates it and shifts it to its mapped byte; channels mapped to
   * a negative index are dropped. With the default RGBA, r lands in the lowest byte and a in the
   * highest, and 0.5 contributes 127. This default differs from the unpacking constructor's RGB.
   */
  fun toInt(channelMap: IntArray = RGBA): Int {
    return (if (channelMap[0] >= 0) (r * 255).toInt() shl (channelMap[0] * 8) else 0) or
        (if (channelMap[1] >= 0) (g * 255).toInt() shl (channelMap[1] * 8) else 0) or
        (if (channelMap[2] >= 0) (b * 255).toInt() shl (channelMap[2] * 8) else 0) or
        (if (channelMap[3] >= 0) (a * 255).toInt() shl (channelMap[3] * 8) else 0)
  }

  fun clamp(): Col {
    return Col(maxOf(0f, minOf(1f, r)), maxOf(0f, minOf(1f, g)),
        maxOf(0f, minOf(1f, b)), maxOf(0f, minOf(1f, a)))
  }

  companion object {
    val RGBA = intArrayOf(0, 1, 2, 3)
    val BGRA = intArrayOf(2, 1, 0, 3)
    val RGB = intArrayOf(0, 1, 2, -1)
    val BGR = intArrayOf(2, 1, 0, -1)
  }
}
